package com.lorlelia.majid.core;

/**
 * Download manager handle; the fragments and DataSet only hold it as a field type.
 */
public class DownloadManagerPro {
}
