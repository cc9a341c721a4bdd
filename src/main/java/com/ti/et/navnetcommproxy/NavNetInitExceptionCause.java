package com.ti.et.navnetcommproxy;

/**
 * Causes of a failed NavNetCommProxy initialization.
 * 
 */

public enum NavNetInitExceptionCause {
	/** The NavNet library could not start its server */
	NAVNET_LIB_UNABLE_TO_START_SERVER,
	/** An incompatible version of the NavNet library is running */
	NAVNET_LIB_INCOMPATIBLE_VERSION_RUNNING,
	/** The temporary folders could not be created */
	TMP_FOLDER_NOT_ACCESSIBLE
}
