/*
 * Subclasses the support library FileProvider without adding any behavior.
 */
package com.seldabex.solfeador;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
