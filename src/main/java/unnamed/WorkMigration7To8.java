/*
 * Room migration from schema 7 to 8 that adds an index on workspec.period_start_time.
 */
package unnamed;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class WorkMigration7To8 extends Migration
{
  public static final WorkMigration7To8 MIGRATION_7_8 = new WorkMigration7To8(7, 8);
  
  public WorkMigration7To8(int startVersion, int endVersion) {
    super(startVersion, endVersion);
  }
  
  @Override
  public final void migrate(SupportSQLiteDatabase db) {
    // IF NOT EXISTS lets the statement succeed when the index is already present.
    db.execSQL("\n    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)\n    ");
  }
}
