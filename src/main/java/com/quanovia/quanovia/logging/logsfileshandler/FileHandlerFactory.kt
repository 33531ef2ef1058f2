/*
 * Lets the logging code make a new FileHandler whenever it has closed the old one.
 */
package com.quanovia.quanovia.logging.logsfileshandler

import java.util.logging.FileHandler

interface FileHandlerFactory {
    fun createFileHandler(): FileHandler
}
