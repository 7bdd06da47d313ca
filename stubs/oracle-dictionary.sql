-- Stand-in, not Oracle: the two Oracle dictionary views that JobDetailDaoImpl.initDB counts,
-- which H2 (used in place of Oracle, see README) lacks. Run by the JDBC URL's INIT on every
-- connection; they list the base tables and the sequences of the current schema only.
CREATE VIEW IF NOT EXISTS USER_TABLES AS
    SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES
    WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_TYPE = 'BASE TABLE';
CREATE VIEW IF NOT EXISTS USER_SEQUENCES AS
    SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES
    WHERE SEQUENCE_SCHEMA = CURRENT_SCHEMA;
