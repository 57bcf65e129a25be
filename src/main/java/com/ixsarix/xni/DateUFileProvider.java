package com.ixsarix.xni;

import androidx.core.content.FileProvider;

/**
 * Serves the files that dateUhwhw_shareFile shares. Its own name keeps it apart from an app's own
 * FileProvider when the manifests are merged.
 */
public class DateUFileProvider extends FileProvider {
}
