/*
 * Injectable singleton that opens a file and wraps it in a BufferedInputStream, returning a new
 * stream on each call that the caller must close.
 */
package br.com.normerio.revboaformanoandroid3.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {
    @Inject
    public StreamFactory() {}
    
    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }
}
