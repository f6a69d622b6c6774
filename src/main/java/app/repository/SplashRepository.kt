/*
 * Declares an empty class built from a data source whose parameter is not stored.
 */
package app.repository

import app.datasource.DataSource

class SplashRepository(splashDataSource: DataSource) {

}
