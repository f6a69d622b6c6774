/*
 * Declares a class built from a data source, with no members or stored fields.
 */
package app.repository

import app.datasource.DataSource

class HsAiRepository(hsAiDataSource: DataSource)
