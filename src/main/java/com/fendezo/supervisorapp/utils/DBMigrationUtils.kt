/*
 * Upgrades the Room database schema one version at a time, from version 1 to 6, with raw SQL. Each
 * Migration object runs only the statements that step needs: it adds a column, a table or an
 * index. getAllMigrations hands all five steps to Room, which chains consecutive steps. For
 * example, a version 3 database runs 3→4, then 4→5, then 5→6.
 */
package com.fendezo.supervisorapp.utils

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

object DBMigrationUtils {

    /**
     * ADD COLUMN without NOT NULL or a default leaves task_id NULL on every existing event row.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "ALTER TABLE orders_events  ADD COLUMN task_id INTEGER"
            )
        }
    }

    private val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The table definition must match what Room derives from the entity, or Room's schema
            // check after the migration fails. ON DELETE CASCADE removes an order's media rows
            // when that order is deleted, provided foreign keys are enforced.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `media` (`media_key` TEXT NOT NULL, `order_id` INTEGER, "
                    + "`file_type` TEXT, `uploader_name` TEXT, `time_of_upload` TEXT, `url` TEXT, "
                    + "`expires_at` TEXT, `description` TEXT, `file_size_in_kb` INTEGER, "
                    + "PRIMARY KEY(`media_key`), "
                    + "FOREIGN KEY(`order_id`) "
                    + "REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION "
                    + "ON DELETE CASCADE )"
            )
            // This indexes the foreign key column, so lookups and cascades by order_id avoid
            // scanning the whole table.
            database.execSQL(
                "CREATE  INDEX `index_media_order_id` ON `media` (`order_id`)"
            )
        }
    }
    private val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The composite key lets the same file_path appear under different orders, while a
            // repeated path within one order conflicts.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `upload_media` (`file_path` TEXT NOT NULL, "
                    + "`order_id` INTEGER NOT NULL, `name` TEXT, `file_type` INTEGER, `size` REAL, "
                    + "`status` INTEGER NOT NULL, `tag` TEXT, `file_size_in_kb` INTEGER, "
                    + "PRIMARY KEY(`order_id`, `file_path`), FOREIGN KEY(`order_id`) REFERENCES "
                    + "`orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
            )
            database.execSQL(
                "CREATE  INDEX `index_upload_media_order_id` ON `upload_media` (`order_id`)"
            )
        }
    }
    private val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Both tables gain a nullable category, so rows that existed before the upgrade read
            // as NULL.
            database.execSQL(
                "ALTER TABLE upload_media  ADD COLUMN category TEXT"
            )
            database.execSQL(
                "ALTER TABLE media  ADD COLUMN category TEXT"
            )
        }
    }

    private val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // This table stands alone, with no foreign key to orders.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `location_table` (`latitude` REAL NOT NULL, " +
                        "`longitude` REAL NOT NULL, `time_stamp` TEXT NOT NULL, " +
                        "`id` INTEGER NOT NULL, PRIMARY KEY(`id`))"
            )
        }
    }

    /**
     * The steps are listed in ascending order; Room picks the path by each step's start and end
     * versions.
     */
    fun getAllMigrations(): Array<Migration> {
        return arrayOf(
            MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4,
            MIGRATION_4_5, MIGRATION_5_6
        )
    }
}
