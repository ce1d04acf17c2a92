-- Schema of the add-on's tables, with the host's tables for file descriptors and users.
create table SYS_FILE (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    NAME varchar(500) not null,
    EXT varchar(20),
    FILE_SIZE bigint,
    CREATE_DATE timestamp
);

create table SEC_USER (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    LOGIN varchar(50) not null,
    LOGIN_LC varchar(50) not null,
    ACTIVE boolean
);

create table WEBDAV_WEBDAV_DOCUMENT (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    LAST_VERSION_ID uuid,
    VERSIONING boolean not null
);

create table WEBDAV_WEBDAV_DOCUMENT_VERSION (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    FILE_DESCRIPTOR_ID uuid not null references SYS_FILE (ID),
    WEBDAV_DOCUMENT_ID uuid references WEBDAV_WEBDAV_DOCUMENT (ID),
    CONTENT_TYPE varchar(255) not null,
    SHA1SUM varchar(40) not null,
    NATURAL_VERSION_ID bigint
);

alter table WEBDAV_WEBDAV_DOCUMENT add constraint FK_WEBDAV_DOCUMENT_LAST_VERSION
    foreign key (LAST_VERSION_ID) references WEBDAV_WEBDAV_DOCUMENT_VERSION (ID);

create table WEBDAV_LOCK_DESCRIPTOR (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    TIMEOUT bigint not null,
    WEBDAV_DOCUMENT_ID uuid not null unique references WEBDAV_WEBDAV_DOCUMENT (ID)
);

create table WEBDAV_WEBDAV_LINK (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    ENTITY_TYPE varchar(100) not null,
    ENTITY_ID uuid not null,
    CONTEXT varchar(512) not null
);

create table WEBDAV_WEBDAV_CREDENTIALS (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    USER_ID uuid not null unique references SEC_USER (ID),
    WEBDAV_PASSWORD varchar(255)
);

create table WEBDAV_WEBDAV_TEST_ENTITY (
    ID uuid not null primary key,
    VERSION integer not null,
    CREATE_TS timestamp,
    CREATED_BY varchar(50),
    UPDATE_TS timestamp,
    UPDATED_BY varchar(50),
    NAME varchar(255) not null,
    FILE_DESCRIPTOR_ID uuid not null references SYS_FILE (ID)
);
