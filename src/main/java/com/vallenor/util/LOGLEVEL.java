package com.vallenor.util;

/**
 * log level enum
 *
 */
enum LOGLEVEL{
	/**
	 * The log prefix shows the constant name as written.
	 */
	NORMA, WARNN, ERROR
}
