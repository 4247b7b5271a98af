-- Stand-in for the Oracle and DB2 catalogs: no such server can be had here, so these dialects run on
-- HSQLDB in that server's compatibility mode, and these views give what they read of the catalog.
create view user_objects as select sequence_name object_name, 'SEQUENCE' object_type
  from information_schema.sequences where sequence_schema = current_schema;
create schema sysibm;
create view sysibm.syssequences as select sequence_name seqname, sequence_schema owner
  from information_schema.sequences
