/*
 * Boots the application with the stub configuration added, then runs three mapper interfaces that
 * share one set of SQL statements. The tests expect each mapper to reach its own database. Before
 * every test, each mapper creates the sample table if it can and empties it, so no test sees rows
 * left by another test or an earlier run.
 */
package cloud.solnonia

import com.zaxxer.hikari.HikariDataSource
import org.apache.ibatis.annotations.Delete
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.system.CapturedOutput
import org.springframework.boot.test.system.OutputCaptureExtension
import org.springframework.context.ApplicationContext
import org.springframework.jdbc.datasource.DataSourceTransactionManager
import org.springframework.transaction.support.TransactionTemplate
import xyz.solnonia.access.d1.dao.D1SampleMapper
import xyz.solnonia.access.d2.dao.D2SampleMapper
import xyz.solnonia.mssql.dao.MssqlSampleMapper

/** The rows each data source's test mapper writes; the real mappers belong to the wider program. */
interface SampleMapper {
  @Update("create table sample (id integer, body varchar(40))")
  fun create()

  @Delete("delete from sample")
  fun clear()

  @Insert("insert into sample (id, body) values (#{id}, #{body})")
  fun insert(id: Int, body: String)

  /**
   * Returns null when no row has the id, which the isolation and rollback tests rely on.
   */
  @Select("select body from sample where id = #{id}")
  fun find(id: Int): String?
}

/**
 * Serves as a Spring test property and, prefixed with --, as an argument to main, so both
 * start-ups read the same stub location.
 */
const val STUBS = "spring.config.additional-location=stubs/"

@SpringBootTest(classes = [CloudCdbApplication::class], properties = [STUBS])
@ExtendWith(OutputCaptureExtension::class)
class CloudCdbApplicationTest {
  @Autowired lateinit var context: ApplicationContext
  @Autowired lateinit var d1: D1SampleMapper
  @Autowired lateinit var d2: D2SampleMapper
  @Autowired lateinit var mssql: MssqlSampleMapper
  /**
   * All three fields share one type, so Spring picks among several candidates by matching the
   * field name.
   */
  @Autowired lateinit var accessD1TransactionManager: DataSourceTransactionManager
  @Autowired lateinit var accessD2TransactionManager: DataSourceTransactionManager
  @Autowired lateinit var secondTransactionManager: DataSourceTransactionManager

  /**
   * clear() still runs after a failed create(), so every test starts with empty tables.
   */
  @BeforeEach
  fun emptyTables() {
    // the Access files under target/ outlive a run: their table may stand already
    listOf(d1, d2, mssql).forEach { runCatching { it.create() }; it.clear() }
  }

  @Test
  fun `main starts and prints the three data source urls`(output: CapturedOutput) {
    // Starts a separate application context, whose printed output CapturedOutput collects.
    main(arrayOf("--$STUBS"))
    listOf("ucanaccess://target/d1.accdb", "ucanaccess://target/d2.accdb", "jdbc:h2:mem:mssql")
        .forEach { assertTrue(output.out.contains(it), it) }
  }

  @Test
  fun `access d1 reads back its own rows, unseen through d2`() {
    d1.insert(11, "first")
    assertEquals("first", d1.find(11))
    // Id 11 must be absent through d2, showing the two Access databases are separate.
    assertNull(d2.find(11))
  }

  @Test
  fun `access d2 reads back its own rows`() {
    d2.insert(21, "second")
    assertEquals("second", d2.find(21))
  }

  @Test
  fun `mssql reads back its own rows`() {
    mssql.insert(31, "third")
    assertEquals("third", mssql.find(31))
  }

  @Test
  fun `each transaction manager rolls back a write on its own database`() {
    listOf(d1 to accessD1TransactionManager, d2 to accessD2TransactionManager,
        mssql to secondTransactionManager).forEach { (mapper, manager) ->
      TransactionTemplate(manager).execute { mapper.insert(41, "undone"); it.setRollbackOnly() }
      assertNull(mapper.find(41))
    }
  }

  @Test
  fun `each pool takes the hikari settings under its configuration prefix`() {
    mapOf("accessD1DataSource" to "access-d1", "accessD2DataSource" to "access-d2",
        "secondDataSource" to "mssql").forEach { (bean, pool) ->
      assertEquals(pool, (context.getBean(bean) as HikariDataSource).poolName)
    }
  }
}
