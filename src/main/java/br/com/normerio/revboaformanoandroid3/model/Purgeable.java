/*
 * Lets purge operations handle downloadable model objects alike: files are found through getRoot
 * and getTempRoot, the last access time is set with a ModificationKey, and state is saved with
 * persist.
 */
package br.com.normerio.revboaformanoandroid3.model;

import br.com.normerio.revboaformanoandroid3.operation.OperationOwner;
import br.com.normerio.revboaformanoandroid3.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;

/**
 * Model object whose downloaded files live under its own root folder and can be deleted to free
 * space. The purge operations own it while they run.
 */
public interface Purgeable extends OperationOwner {

    String getId();

    void persist() throws SQLException;

    /**
     * The folder downloads are written to before they are moved into the root.
     */
    File getTempRoot();

    /**
     * The folder holding the downloaded files.
     */
    File getRoot();

    long getLastAccessedTime();

    void setLastAccessedTime(ModificationKey key, long lastAccessedTime);
}
