/*
 * Wires the d2 database for MyBatis: a Hikari pool configured from mgl.datasource.access.d2 backs
 * a session factory, the session template that mappers in the access.d2 dao package use, and a
 * transaction manager. Because the class is a @Configuration, calls between its bean methods
 * return the container's singletons, so these beans share a single pool.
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
@MapperScan(basePackages = ["xyz.solnonia.access.d2.dao"],
    sqlSessionTemplateRef = "accessD2SqlSessionTemplate")
class AccessD2DataSourceConfig {

  @Bean
  fun accessD2SqlSessionTemplate(): SqlSessionTemplate? {
    return SqlSessionTemplate(accessD2SqlSessionFactory())
  }

  @Bean
  fun accessD2TransactionManager(): DataSourceTransactionManager? {
    return DataSourceTransactionManager(accessD2DataSource()!!)
  }

  @Bean
  fun accessD2SqlSessionFactory(): SqlSessionFactory? {
    val factoryBean = SqlSessionFactoryBean()
    factoryBean.setDataSource(accessD2DataSource())
    return factoryBean.getObject()
  }

  @Bean
  @Qualifier("accessD2DataSourceProperties")
  @ConfigurationProperties(prefix = "mgl.datasource.access.d2")
  fun accessD2DataSourceProperties(): DataSourceProperties {
    return DataSourceProperties()
  }

  /**
   * The URL and credentials come from the properties bean through initializeDataSourceBuilder, and
   * settings under the configuration prefix are then bound onto the returned object as Hikari pool
   * properties.
   */
  @Bean
  @ConfigurationProperties(prefix = "mgl.datasource.access.d2.configuration")
  fun accessD2DataSource(): DataSource? {
    println(accessD2DataSourceProperties().url)
    return accessD2DataSourceProperties()
        .initializeDataSourceBuilder()
        .type(HikariDataSource::class.java)
        .build()
  }
}
