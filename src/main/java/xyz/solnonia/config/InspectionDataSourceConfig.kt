/*
 * Sets up a JPA persistence unit for SQL Server: a data source bound from mgl.datasource.mssql, an
 * entity manager factory that scans entities in the mssql.entity package, and a JPA transaction
 * manager and entity manager taken from that factory. The factory's Hibernate settings come from
 * getVendorProperties, which writes into the injected JpaProperties before resolving them through
 * HibernateProperties.
 */
package xyz.solnonia.config

import javax.persistence.EntityManager
import javax.sql.DataSource
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.boot.autoconfigure.orm.jpa.HibernateProperties
import org.springframework.boot.autoconfigure.orm.jpa.HibernateSettings
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.boot.jdbc.DataSourceBuilder
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder
import org.springframework.context.annotation.Bean
import org.springframework.orm.jpa.JpaTransactionManager
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean
import org.springframework.orm.jpa.vendor.Database
import org.springframework.transaction.PlatformTransactionManager

class InspectionDataSourceConfig {

  @Autowired
  private lateinit var jpaProperties: JpaProperties
  @Autowired
  private lateinit var hibernateProperties: HibernateProperties

  @Bean(name = ["mssql"])
  @Qualifier("mssql")
  @ConfigurationProperties(prefix = "mgl.datasource.mssql")
  fun mssqlDataSource(): DataSource {
    return DataSourceBuilder.create()
        .build()
  }

  @Bean(name = ["entityManagerMssql"])
  fun entityManager(builder: EntityManagerFactoryBuilder): EntityManager? {
    return entityManagerFactorySecondary(builder).getObject()?.createEntityManager()
  }

  /**
   * Sets the database to SQL Server and replaces the injected JpaProperties map with a fixed
   * dialect, a schema update at startup, and table and column names used exactly as written.
   * determineHibernateProperties then resolves these together with the HibernateProperties
   * settings into the final map.
   */
  private fun getVendorProperties(dataSource: DataSource): Map<String, Any> {
    jpaProperties.database = Database.SQL_SERVER

    val map: MutableMap<String, String> = HashMap()
    map["hibernate.dialect"] = "org.hibernate.dialect.SQLServer2008Dialect"
    map["hibernate.hbm2ddl.auto"] = "update"
    map["hibernate.physical_naming_strategy"] =
        "org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl"

    jpaProperties.setProperties(map)
    return hibernateProperties.determineHibernateProperties(jpaProperties.getProperties(),
        HibernateSettings())
  }

  @Bean(name = ["entityManagerFactoryMssql"])
  fun entityManagerFactorySecondary(builder: EntityManagerFactoryBuilder): LocalContainerEntityManagerFactoryBean {
    return builder
        .dataSource(mssqlDataSource())
        .properties(getVendorProperties(mssqlDataSource()))
        .packages("xyz.solnonia.mssql.entity")
        .persistenceUnit("mssqlPersistenceUnit")
        .build()
  }

  @Bean(name = ["transactionManagerMssql"])
  fun transactionManagerSecondary(builder: EntityManagerFactoryBuilder): PlatformTransactionManager? {
    // Throws NullPointerException if the built factory bean returns no factory.
    return JpaTransactionManager(entityManagerFactorySecondary(builder).getObject()!!)
  }
}
