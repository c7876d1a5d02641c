package com.elneren.calldatatracker.classes;

/**
 * Unchecked failure that the loaders catch and report before any other exception.
 */
public class ReportingException extends RuntimeException {
}
