/*
 * Starts the Spring Boot application and scans components in both the cloud.solnonia and
 * xyz.solnonia packages.
 */
package cloud.solnonia

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication(scanBasePackages = ["cloud.solnonia", "xyz.solnonia"])
class CloudCdbApplication

fun main(args: Array<String>) {
    runApplication<CloudCdbApplication>(*args)
}
