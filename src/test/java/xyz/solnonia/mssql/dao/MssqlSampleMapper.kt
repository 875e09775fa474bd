/*
 * Test mapper for the mssql data source, using SampleMapper's statements.
 */
package xyz.solnonia.mssql.dao

import cloud.solnonia.SampleMapper

interface MssqlSampleMapper : SampleMapper
