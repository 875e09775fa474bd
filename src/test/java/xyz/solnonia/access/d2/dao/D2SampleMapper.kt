/*
 * Test mapper for the d2 Access database, using SampleMapper's statements.
 */
package xyz.solnonia.access.d2.dao

import cloud.solnonia.SampleMapper

interface D2SampleMapper : SampleMapper
