/*
 * Adds nothing to the support FileProvider; it only supplies a distinct class for a provider
 * declaration.
 */
package com.cyrorio.medicijncontrole.helper;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
