/*
 * Wires the d1 database for MyBatis the same way: properties under mgl.datasource.access.d1 build
 * a Hikari pool that backs a session factory, the template named in the mapper scan for the
 * access.d1 dao package, and a transaction manager. Calls between bean methods in this
 * @Configuration class return the registered singletons, so all of these beans use one pool.
 */
package xyz.solnonia.config

import com.zaxxer.hikari.HikariDataSource
import javax.sql.DataSource
import org.apache.ibatis.session.SqlSessionFactory
import org.mybatis.spring.SqlSessionFactoryBean
import org.mybatis.spring.SqlSessionTemplate
import org.mybatis.spring.annotation.MapperScan
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.jdbc.datasource.DataSourceTransactionManager

@Configuration
@MapperScan(basePackages = ["xyz.solnonia.access.d1.dao"],
    sqlSessionTemplateRef = "accessD1SqlSessionTemplate")
class AccessFirstDataSourceConfig {

  @Bean
  fun accessD1SqlSessionTemplate(): SqlSessionTemplate? {
    return SqlSessionTemplate(accessD1SqlSessionFactory())
  }

  @Bean
  fun accessD1TransactionManager(): DataSourceTransactionManager? {
    return DataSourceTransactionManager(accessD1DataSource()!!)
  }

  /**
   * getObject builds the MyBatis factory on its first call, using only the pool; no mapper XML
   * locations or config file are set here.
   */
  @Bean
  fun accessD1SqlSessionFactory(): SqlSessionFactory? {
    val factoryBean = SqlSessionFactoryBean()
    factoryBean.setDataSource(accessD1DataSource())
    return factoryBean.getObject()
  }

  @Bean
  @Qualifier("accessD1DataSourceProperties")
  @ConfigurationProperties(prefix = "mgl.datasource.access.d1")
  fun accessD1DataSourceProperties(): DataSourceProperties {
    return DataSourceProperties()
  }

  @Bean
  @ConfigurationProperties(prefix = "mgl.datasource.access.d1.configuration")
  fun accessD1DataSource(): DataSource? {
    println(accessD1DataSourceProperties().url)
    return accessD1DataSourceProperties()
        .initializeDataSourceBuilder()
        .type(HikariDataSource::class.java)
        .build()
  }
}
