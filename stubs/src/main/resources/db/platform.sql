-- Stand-in platform and other-application tables (H2), run at start-up of the stand-in database before db/kd_bd_master.sql.

-- Entity designs of the platform's metadata (GenerateMaterialBizInfoHelper.isExtistEntity).
CREATE TABLE T_META_ENTITYDESIGN (
    FID VARCHAR(36) NOT NULL PRIMARY KEY,
    FNUMBER VARCHAR(100)
);

-- Use range of material plan infos, an mpdm (scm) table filled by TemplateMaterialHelper.
CREATE TABLE T_MPDM_MATERIALPLANUSEREG (
    FUSEORGID BIGINT,
    FDATAID BIGINT,
    FCREATEORGID BIGINT,
    FADMINORGID BIGINT,
    FCTRLSTRATEGY CHAR(1),
    FISASSIGN CHAR(1),
    FASSIGNORGID BIGINT
);
