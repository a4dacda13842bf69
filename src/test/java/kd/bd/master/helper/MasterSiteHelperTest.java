/*
 * Checks the supplier-site SQL built by MasterSiteHelper with a SupplierListService, and by
 * MasterQuerySiteSql, by running it on the tables seeded in sites() and comparing the sorted site
 * numbers it returns. The fixture gives use org 100 its own sites plus org 200's sites assigned
 * through the use register, one of them then excluded, so each expected list shows which rule let
 * a site in. Filters cover plain fields, in-lists and the fields#text fuzzy form.
 */
package kd.bd.master.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.master.StandInTestBase;
import kd.bd.master.service.SupplierListService;
import kd.bd.master.util.MasterQuerySiteSql;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** J12: supplier-site SQL built by MasterSiteHelper / SupplierListService and MasterQuerySiteSql, run on H2. */
class MasterSiteHelperTest extends StandInTestBase {

    /** Sites of supplier master 7: org 100 owns S001 and disabled S002; org 200 owns S003 (assigned to 100),
     *  S004 (not assigned) and S005 (assigned to 100, then excluded). */
    @BeforeEach
    void sites() {
        // Columns are id, number, name, enable flag and owning org; the owning org fills both the
        // create org and the use org.
        Object[][] sites = {{1, "S001", "北京站", "1", 100}, {2, "S002", "上海站", "0", 100},
            {3, "S003", "广州站", "1", 200}, {4, "S004", "深圳站", "1", 200}, {5, "S005", "北京南站", "1", 200}};
        for (Object[] s : sites) {
            DB.execute(DBRoute.basedata, "insert into t_bd_suppliersite (fid, fnumber, fname, fenable, fstatus, "
                    + "fcreateorgid, fuseorgid, fsupplierid, fsupmasterid) values (?, ?, ?, ?, 'C', ?, ?, 7, 7)",
                    new Object[]{s[0], s[1], s[2], s[3], s[4], s[4]});
            DB.execute(DBRoute.basedata, "insert into t_bd_suppliersite_l (fid, flocaleid, fname) values (?, 'zh_CN', ?)",
                    new Object[]{s[0], s[2]});
        }
        // Sites 3 and 5 of org 200 are assigned to org 100 through the use register.
        for (int site : new int[]{3, 5}) {
            DB.execute(DBRoute.basedata, "insert into t_bd_suppliersiteusereg (fuseorgid, fdataid, fcreateorgid, "
                    + "fisassign) values (100, ?, 200, '1')", new Object[]{site});
        }
        // Site 5 is then excluded for org 100, so enable = 1 for org 100 returns S001 and S003
        // only.
        DB.execute(DBRoute.basedata, "insert into t_bd_suppliersiteexc values (100, 5, 200)", null);
    }

    private static List<String> run(String sql) {
        List<String> numbers = new ArrayList<>();
        // The DataSet is closed by try-with-resources; rows come back in no fixed order, so the
        // numbers are sorted before comparing.
        try (DataSet rows = DB.queryDataSet("sites", DBRoute.basedata, sql, null)) {
            for (Row row : rows) {
                numbers.add(row.getString("fnumber"));
            }
        }
        numbers.sort(null);
        return numbers;
    }

    private static List<String> list(String useOrg, QFilter... filters) {
        return run(new MasterSiteHelper(new SupplierListService()).getListDataSql(List.of(filters), useOrg));
    }

    @Test
    void ownAndAssignedSitesOfTheOrg() {
        assertEquals(List.of("S001", "S003"), list("100", new QFilter("enable", "=", "1")));
        // An explicit userorg.id filter of 200 is expected to return all of org 200's sites,
        // including the unassigned S004 and the excluded S005.
        assertEquals(List.of("S003", "S004", "S005"), list("100", new QFilter("userorg.id", "=", 200L)));
        assertEquals(List.of("S003"), list("100", new QFilter("number", "=", "S003")));
        assertEquals(List.of("S001"), list("100", new QFilter("name", "=", "北京站")));
        // Supplier 7 gives org 100's own sites, including the disabled S002, plus the assigned
        // S003.
        assertEquals(List.of("S001", "S002", "S003"), list("100", new QFilter("supplier.id", "=", 7L)));

        // The default locale is set to Chinese to match the zh_CN name rows and is restored in
        // finally so that later tests keep their own locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals(List.of("S001", "S002", "S003"), run(MasterQuerySiteSql.getSupplierSiteQuerySql("7", "100")));
        } finally {
            Locale.setDefault(locale);
        }

        // sitecontrol, once set for the app, is expected to come back from getSystemParam.
        SystemParamServiceHelper.setAppParameter("0efa1992000000ac", "sitecontrol", Boolean.TRUE);
        assertEquals(Boolean.TRUE, MasterSiteHelper.getSystemParam().get("sitecontrol"));
    }

    @Test
    void enableInAndFuzzyFilters() {
        // enable in (0, 2) matches only the disabled S002.
        assertEquals(List.of("S002"), list("100", new QFilter("enable", "in", List.of("0", "2"))));
        // number,name#text searches both fields; for org 100 only S001 contains the text, because
        // S005 is excluded.
        assertEquals(List.of("S001"), list("100", new QFilter("1", "=", "number,name#北京")));
        // For org 200 the name search finds S005; S001 belongs to org 100 and is not found.
        assertEquals(List.of("S005"), list("200", new QFilter("1", "=", "name#北京")));
        // number#4 matches S004 by its number.
        assertEquals(List.of("S004"), list("200", new QFilter("1", "=", "number#4")));
        // text typed without "fields#" is no fuzzy query
        assertEquals(List.of("S001", "S002", "S003"), list("100", new QFilter("1", "=", "北京")));
    }
}
