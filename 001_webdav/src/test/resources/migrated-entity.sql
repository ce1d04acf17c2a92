create table WEBDAVTEST_MIGRATED_ENTITY (ID uuid not null primary key, VERSION integer not null, CREATE_TS timestamp, CREATED_BY varchar(50), UPDATE_TS timestamp, UPDATED_BY varchar(50), FILE_ID uuid, DRAFT_ID uuid, OLD_FILE_ID uuid, DOCUMENT_ID uuid);
create table WEBDAVTEST_MIGRATED_ENTITY_FILES (ENTITY_ID uuid not null, FILE_ID uuid not null);
