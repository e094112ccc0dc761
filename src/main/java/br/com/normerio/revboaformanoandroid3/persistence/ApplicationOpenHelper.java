/*
 * SQLite open helper for the app's ORMLite database that allows one instance per process. The
 * constructor counts instances and rejects any after the first. onCreate does nothing, and
 * onUpgrade hands each version step to the injected UpgradeHelper.
 */
package br.com.normerio.revboaformanoandroid3.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.normerio.revboaformanoandroid3.R;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

	private static final int DATABASE_VERSION = 33;
	private static final String DATABASE_NAME = "br.com.normerio.revboaformanoandroid3.db";
	
	private static final AtomicInteger _instanceCount = new AtomicInteger(0);
	
	@Inject UpgradeHelper _upgradeHelper;

	@Inject
	public ApplicationOpenHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		// A second instance raises the count to 2. The count is decremented back to 1 before
		// throwing, so a failed construction does not inflate it.
		if (_instanceCount.incrementAndGet() != 1) {
			_instanceCount.decrementAndGet();
			throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
		}
		
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource conSource, int oldVersion, int newVersion) {
		// _upgradeHelper is set by member injection after the constructor runs, so a helper built
		// without injection has it null here.
		_upgradeHelper.upgradeDatabase(db, oldVersion, newVersion);
	}

}
