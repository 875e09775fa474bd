/*
 * Wires the SQL Server database for MyBatis under the "second" qualifier. Properties from
 * mgl.datasource.mssql feed a Hikari pool, which backs a session factory, the session template
 * used by mappers in the mssql.dao package, and a transaction manager. The bean methods call each
 * other, and the @Configuration container hands back the same singletons, so all of these beans
 * share one pool.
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
import org.springframework.context.annotation.Primary
import org.springframework.jdbc.datasource.DataSourceTransactionManager

@Configuration
@MapperScan(basePackages = ["xyz.solnonia.mssql.dao"],
    sqlSessionTemplateRef = "secondSqlSessionTemplate")
@Qualifier("second")
class MSSQLDataSourceConfig {

  @Bean
  @Qualifier("second")
  fun secondSqlSessionTemplate(): SqlSessionTemplate? {
    return SqlSessionTemplate(secondSqlSessionFactory())
  }

  @Bean
  @Qualifier("second")
  fun secondTransactionManager(): DataSourceTransactionManager? {
    return DataSourceTransactionManager(secondDataSource()!!)
  }

  @Bean
  @Qualifier("second")
  fun secondSqlSessionFactory(): SqlSessionFactory? {
    val factoryBean = SqlSessionFactoryBean()
    factoryBean.setDataSource(secondDataSource())
    return factoryBean.getObject()
  }

  @Bean
  @Qualifier("second")
  @Primary
  @ConfigurationProperties("mgl.datasource.mssql")
  fun secondDataSourceProperties(): DataSourceProperties {
    return DataSourceProperties()
  }

  @Bean
  @Qualifier("second_configuration")
  @ConfigurationProperties("mgl.datasource.mssql.configuration")
  fun secondDataSource(): DataSource? {
    println(secondDataSourceProperties().url)
    return secondDataSourceProperties()
        .initializeDataSourceBuilder()
        .type(HikariDataSource::class.java)
        .build()
  }
}
