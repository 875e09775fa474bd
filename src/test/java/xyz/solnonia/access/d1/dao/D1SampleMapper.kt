/*
 * Test mapper for the d1 Access database, using SampleMapper's statements.
 */
package xyz.solnonia.access.d1.dao

import cloud.solnonia.SampleMapper

interface D1SampleMapper : SampleMapper
