-- Schema update of the version 1 migration, run once by dbtklmupd.sh (MigrateSchema). Both
-- database servers take these statements.
-- KMT_MIGRATION keeps, for each table that the data migration (MigrateDataInDb) goes through in
-- batches, the UUID of the last row done: MigrationUpdate writes it after each batch and the
-- queries of <install root>/migration/migration.properties start after it. Each starts before
-- every UUID (the empty string).
CREATE TABLE KMT_MIGRATION (TABLENAME VARCHAR(64) NOT NULL, UUID VARCHAR(256) NOT NULL, PRIMARY KEY (TABLENAME));
INSERT INTO KMT_MIGRATION (TABLENAME, UUID) VALUES ('kmt_group', ''), ('kmt_device', ''), ('kmt_key', ''), ('kmt_key1', ''),
  ('kmt_cert', ''), ('kmt_devaudit', '');
