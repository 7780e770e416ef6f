/*
 * Supplies the SQL text used by the app's screens, one method per statement. None of the methods
 * runs anything: callers prepare the text on their own connection and bind the ? placeholders in
 * the order they appear. Several statements are T-SQL batches that declare local variables and
 * copy each ? into one, then branch or stage rows in a table variable, so one bound value can feed
 * several clauses. Some strings end in a space or an open clause so callers can append where, and
 * or order by text, as orderD does with getSql_getOrderD.
 */
package com.example.testsql;

class query {
    /**
     * Has no placeholders and excludes every sklad row whose sname matches the LIKE pattern; the
     * trailing space lets a caller append further conditions.
     */
    public String getSql_getsklad() {
        return "select kod, sname, kodfil from sklad where sname not like 'я %' ";
    }

    public String getSql_getdok() {
        return "declare @s varchar(10)\n" +
                "declare @d1 datetime\n"+
                "declare @d2 datetime\n"+
                "\n"+
                "set @s = ?\n"+
                "set @d1 = ?\n"+
                "set @d2 = ?\n"+
                "\n"+
                "select rf.kod, num, cast(datadok as date) datadok2, \n"+
                "cast(round(so, 2) as numeric(15,2)) so2, k.kname, typd from rabfold rf \n"+
                "left outer join klient k on k.kod = rf.klkod where prov = 'T' and typd in (1,8,5)\n"+
                "and sklad = @s and datadok between @d1 and @d2\n"+
                "union\n"+
                "select rf.kod, num, cast(datadok as date) datadok2, \n"+
                "cast(round(so, 2) as numeric(15,2)) so2, k.kname, '55' from rabfold rf \n"+
                "left outer join klient k on k.kod = rf.klkod where prov = 'T' and typd in (5)\n"+
                "and tosklad = @s and datadok between @d1 and @d2\n"+
                "order by datadok2 desc, kname, num ";
    }

    /**
     * Has one placeholder, the document kod. ss is cu*kolpr and sv is cu*kolrs, each rounded to
     * two decimals; for example cu 12.5 and kolpr 3 give ss 37.50. typd is returned per row so the
     * caller can choose which pair to show.
     */
    public String getSql_getrabsod() {
        return "select t.kod, t.tname, kolpr, rs.cu, cast(round(rs.cu*kolpr,2) as numeric(15,2)) ss, cast(round(rs.cu*kolrs,2) as numeric(15,2)) sv, kolrs, rf.typd from rabsod rs inner join tovar t on rs.kodtov = t.kod inner join rabfold rf on rf.kod = rs.kod where rs.kod = ? order by tname";
    }

    /**
     * Has no where clause and ends with a space so the caller appends its own filter. The left
     * outer joins keep orders with no matching manager or client, leaving mname or kname null.
     */
    public String getSql_getOrder() {
        return "select z.kod, z.num, cast(datazak as date) datazak2, k.kname, cast(sumz as numeric(15,2)) sumz2, m.mname from ZAKAZSAG z left outer join manager m on z.kodman = m.kod left outer join klient k on k.kod = z.kodpost ";
    }

    /**
     * The inner joins drop any line whose kodtov has no tovar row or whose kod has no zakazsag
     * header. ss is cu*kol rounded to two decimals, for example cu 4.20 and kol 5 give 21.00.
     */
    public String getSql_getOrderD() {
        return "select t.kod, t.tname, z.kol, z.cu, cast(round(z.cu*z.kol,2) as numeric(15,2)) ss from zakazsod z inner join tovar t on z.kodtov = t.kod inner join zakazsag z1 on z1.kod = z.kod ";
    }

    /**
     * Ends at "kod = ", so the caller has to append the order code to complete the statement.
     */
    public String getSql_getdelOrder() {
        return "delete from zakazsag where kod = ";
    }

    /**
     * Placeholders are bound as order kod and then product kodtov; only that one line of the order
     * is removed.
     */
    public String getSql_delOrderD() {
        return "delete from zakazsod where kod = ? and kodtov = ?";
    }

    /**
     * The new quantity is the first placeholder, followed by the order kod and kodtov that
     * identify the line.
     */
    public String getSql_editOrderD() {
        return "update zakazsod set kol = ? where kod = ? and kodtov = ?";
    }

    public String getSql_getKlient() {
        return "select * from klient order by kname ";
    }

    public String getSql_getTovar() {
        return  "declare @gr int\n"+
                "declare @sk int\n"+
                "\n"+
                "set @gr = ?\n"+
                "set @sk = ?\n"+
                "\n"+
                "declare @t table(\n"+
                    "tname varchar(50),\n"+
                    "fasov varchar(10),\n"+
                    "id_scan varchar(20),\n"+
                    "tkod int,\n"+
                    "cena numeric(15,2),\n"+
                    "gkod int,\n"+
                    "grnm varchar(150),\n"+
                    "article varchar(150),\n"+
                    "ost numeric(15,2)\n"+
                ")\n"+
                "insert into @t(tname, fasov, id_scan, tkod, cena, gkod, grnm, article, ost)\n"+
                "select t.tname, t.fasov, t.id_scan, t.kod, cast(co2 as numeric(15,2)) cena, g.kod gkod, (g.gname+' - '+ g.gname2) as grnm, article, 0 ost from tovar t\n"+
                "inner join grouptov g on t.grouptovar=g.kod \n"+
                "where act='T' and t.grouptovar = @gr\n"+
                "union\n"+
                "select t.tname, t.fasov, t.id_scan, t.kod, cast(co2 as numeric(15,2)) cena, g.kod gkod, (g.gname+' - '+ g.gname2) as grnm, article, sum(k.KOL) ost from tovar t\n"+
                "inner join grouptov g on t.grouptovar=g.kod \n"+
                "left outer join kart k on k.kod=t.kod\n"+
                "where act='T' and t.grouptovar = @gr and k.SKLAD=@sk\n"+
                "group by t.tname, t.fasov, t.id_scan, t.kod, t.CO2, g.KOD, GNAME, GNAME2, article \n"+
                "\n"+
                "select tname, fasov, id_scan, tkod, cena, gkod, grnm, sum(ost) ost, article from @t\n"+
                "group by tname, fasov, id_scan, tkod, cena, gkod, grnm, article";
    }

    public String getSql_getTovar_new() {
        return "declare @i int\n"+
                "declare @post int\n"+
                "declare @spec varchar(1)\n"+
                "declare @gr int\n"+
                "\n"+
                "set @i = ?\n"+
                "set @post = ?\n"+
                "set @spec = ?\n"+
                "set @gr = ?\n"+
                "\n"+
                "declare @t table(\n"+
                "  tname varchar(50),\n"+
                "  fasov varchar(10),\n"+
                "  id_scan varchar(20),\n"+
                "  tkod int,\n"+
                "  cena numeric(15,2),\n"+
                "  gkod int,\n"+
                "  grnm varchar(150),\n"+
                "  article varchar(150),\n"+
                "  ost numeric(15,2),\n"+
                "  kratn numeric(15,3),\n"+
                "  cenaspec numeric(18,6)\n"+
                "  ) if @post <> 0 \n"+
                "begin\n"+
                "\tif @spec = 'T'\n"+
                "\tbegin\n"+
                "\t\tselect rt.oname, t.kod tkod, sname, t.TNAME, cast(co2 as numeric(15,2)) cena, t.fasov, t.grouptovar, t.id_scan, t.article, t.kratn, t.cenaspec, isnull(sum(k.KOL),0) ost from rttLstA r\n"+
                "\t\tinner join grtov_as a on r.ko=a.kodortt and a.kod = r.kg\n"+
                "\t\tinner join tovar t on t.gt_as = a.kod\n"+
                "\t\tinner join rttTyp rt on rt.kod = r.kt\n"+
                "\t\tinner join sklad s on s.typRTT = rt.kod\n"+
                "\t\tinner join SpecPost sp on sp.kt = t.kod\n"+
                "\t\tleft outer join kart k on k.kod=t.kod and k.SKLAD = s.kod  \n"+
                "\t\twhere s.kod = @i and t.ACT = 'T' and t.kod not in (select kt from isklA where rtt = @i) and sp.kk = @post and t.grouptovar = @gr\n"+
                "\t\tgroup by rt.oname, t.kod, sname, t.TNAME, t.fasov, t.grouptovar, t.id_scan, t.article, t.kratn, t.cenaspec, co2\n"+
                "\t\torder by TNAME\n"+
                "\tend\n"+
                "\telse\n"+
                "\tbegin\n"+
                "\t\tselect rt.oname, t.kod tkod, sname, t.TNAME, cast(co2 as numeric(15,2)) cena, t.fasov, t.grouptovar, t.id_scan, t.article, t.kratn, t.cenaspec, isnull(sum(k.KOL),0) ost from rttLstA r\n"+
                "\t\tinner join grtov_as a on r.ko=a.kodortt and a.kod = r.kg\n"+
                "\t\tinner join tovar t on t.gt_as = a.kod\n"+
                "\t\tinner join rttTyp rt on rt.kod = r.kt\n"+
                "\t\tinner join sklad s on s.typRTT = rt.kod\n"+
                "\t\tleft outer join kart k on k.kod=t.kod and k.SKLAD = s.kod\n"+
                "\t\twhere s.kod = @i and t.ACT = 'T' and t.kod not in (select kt from isklA where rtt = @i) and t.grouptovar = @gr\n"+
                "\t\tgroup by rt.oname, t.kod, sname, t.TNAME, t.fasov, t.grouptovar, t.id_scan, t.article, t.kratn, t.cenaspec, co2\n"+
                "\t\torder by TNAME\n"+
                "\tend\n"+
                "end\n"+
                "else\n"+
                "begin\n"+
                "insert into @t(tname, fasov, id_scan, tkod, cena, gkod, grnm, article, ost, kratn, cenaspec)\n"+
                "  select t.tname, t.fasov, t.id_scan, t.kod, cast(co2 as numeric(15,2)) cena, g.kod gkod, (g.gname+' - '+ g.gname2) as grnm, article, 0 ost, t.kratn, t.cenaspec from tovar t\n"+
                "  inner join grouptov g on t.grouptovar=g.kod \n"+
                "  where act='T'\n"+
                "  and t.grouptovar = @gr\n"+
                "  union\n"+
                "  select t.tname, t.fasov, t.id_scan, t.kod, cast(co2 as numeric(15,2)) cena, g.kod gkod, (g.gname+' - '+ g.gname2) as grnm, article, sum(k.KOL) ost, t.kratn, t.cenaspec from tovar t\n"+
                "  inner join grouptov g on t.grouptovar=g.kod \n"+
                "  left outer join kart k on k.kod=t.kod\n"+
                "  where act='T' \n"+
                "  and t.grouptovar = @gr and k.SKLAD=@i\n"+
                "  group by t.tname, t.fasov, t.id_scan, t.kod, t.CO2, g.KOD, GNAME, GNAME2, article, t.kratn, t.cenaspec\n"+
                "\n"+
                "  select tname, fasov, id_scan, tkod, cena, gkod, grnm, sum(ost) ost, article, kratn, cenaspec from @t\n"+
                "  group by tname, fasov, id_scan, tkod, cena, gkod, grnm, article, kratn, cenaspec end";
    }

    /**
     * Has one placeholder, the manager code matched against tov_man.km. Only groups that contain
     * at least one active product are listed, sorted by both name parts.
     */
    public String getSql_getGrouptov() {
        return "select g.kod, g.gname+' - '+ g.gname2 as grnm from grouptov g \n"+
                "inner join tov_man m on m.kt=g.KOD\n"+
                "where g.kod in (select distinct GROUPTOVAR from tovar t where act = 'T' \n"+
                ") and m.km = ? order by gname, gname2";
    }

    public String getSql_getGrouptov_new() {
        return "declare @i int\n"+
                "declare @post int\n"+
                "declare @spec varchar(1)\n"+
                "declare @man int\n"+
                "\n"+
                "set @i = ?\n"+
                "set @post = ?\n"+
                "set @spec = ?\n"+
                "set @man = ?\n"+
                "\n"+
                "\n"+
                "if @post <> 0 \n"+
                "begin\n"+
                "\tif @spec = 'T'\n"+
                "\tbegin\n"+
                "\t  select g.kod, g.gname+' - '+ g.gname2 as grnm from grouptov g\n"+
                "\t  where g.kod in (select t.grouptovar from rttLstA r\n"+
                "\t  inner join grtov_as a on r.ko=a.kodortt and a.kod = r.kg\n"+
                "\t  inner join tovar t on t.gt_as = a.kod\n"+
                "\t  inner join rttTyp rt on rt.kod = r.kt\n"+
                "\t  inner join sklad s on s.typRTT = rt.kod\n"+
                "\t  inner join SpecPost sp on sp.kt = t.kod\n"+
                "\t  where s.kod = @i and t.ACT = 'T' and t.kod not in (select kt from isklA where rtt = @i) and sp.kk = @post)\n"+
                "\t order by gname, gname2\n"+
                "\tend\n"+
                "\telse\n"+
                "\tbegin\n"+
                "\t select g.kod, g.gname+' - '+ g.gname2 as grnm from grouptov g\n"+
                "\t where g.kod in (\n"+
                "\t\tselect t.grouptovar from rttLstA r\n"+
                "\t\tinner join grtov_as a on r.ko=a.kodortt and a.kod = r.kg\n"+
                "\t\tinner join tovar t on t.gt_as = a.kod\n"+
                "\t\tinner join rttTyp rt on rt.kod = r.kt\n"+
                "\t\tinner join sklad s on s.typRTT = rt.kod\n"+
                "\t\twhere s.kod = @i and t.ACT = 'T' and t.kod not in (select kt from isklA where rtt = @i))\n"+
                "\t order by gname, gname2\n"+
                "\tend\n"+
                "end else\n"+
                "begin\n"+
                "\t select g.kod, g.gname+' - '+ g.gname2 as grnm from grouptov g\n"+
                "inner join tov_man m on m.kt=g.KOD \t where /*g.kod in (\n"+
                "\t\tselect t.grouptovar from rttLstA r\n"+
                "\t\tinner join grtov_as a on r.ko=a.kodortt and a.kod = r.kg\n"+
                "\t\tinner join tovar t on t.gt_as = a.kod\n"+
                "\t\tinner join rttTyp rt on rt.kod = r.kt\n"+
                "\t\tinner join sklad s on s.typRTT = rt.kod\n"+
                "\t\twhere s.kod = @i and t.ACT = 'T' and t.kod not in (select kt from isklA where rtt = @i))\n"+
                "and*/ m.km = @man \t order by gname, gname2\n"+
                "end";
    }

    /**
     * The eight placeholders follow the column list, from kod through sklad. sumz and ves start at
     * 0; sumz is later set through getSql_updateTotalSum.
     */
    public String getSql_createOrder() {
        return "  insert into ZAKAZSAG(kod, datacr, datazak, kodman, kodpost, prim, num, sklad, sumz, ves)\n"+
                "  values (?, ?, ?, ?, ?, ?, ?, ?, 0, 0)";
    }

    /**
     * Has no placeholders; sp_GetID is called with the table name rabfold, and its output
     * parameter is returned as a one-row result in column id.
     */
    public String getSql_getID() {
        return "declare @i int\n"+
                "exec sp_GetID @tablename ='rabfold', @newID = @i output\n"+
                "select @i id";
    }

    /**
     * Works like getSql_getID, passing typDok 100 to sp_GetNum and returning the output in column
     * num.
     */
    public String getSql_getNum() {
        return "declare @y int\n"+
                "exec sp_GetNum @typDok =100, @newNum = @y output\n"+
                "select @y num";
    }

    /**
     * This update and the other single-column zakazsag updates below take the new value as the
     * first placeholder and the order kod as the second.
     */
    public String getSql_updateDate() {
        return " update zakazsag set datazak = ? where kod = ?";
    }

    public String getSql_updatePrim() {
        return " update zakazsag set prim = ? where kod = ?";
    }

    public String getSql_updateKlt() {
        return " update zakazsag set kodpost = ? where kod = ?";
    }

    /**
     * The five placeholders follow the column order: order kod, product kodtov, quantity kol, cu
     * and cz.
     */
    public String getSql_addOrder() { return " insert into ZAKAZSOD (kod, kodtov, kol, cu, cz) values (?,?,?,?,?)"; }

    public String getSql_updateReady() { return " update zakazsag set flk = ? where kod = ?"; }

    public String getSql_manager() { return "select * from manager order by mname "; }

    /**
     * Lists only posted documents of typd 9 and has no placeholders; the trailing spaces let a
     * caller append "and ..." or an order by clause.
     */
    public String getSql_getRev() {
        return "select rf.kod, num, cast(datadok as date) datadok2, cast(round(so, 2) as numeric(15,2)) so2 from rabfold rf " +
                " where prov = 'T' and typd = 9  " ;
    }

    public String getSql_updateTotalSum(){
        return " update zakazsag set sumz = ? where kod = ?";
    }

    /**
     * The name is embedded as a literal and not as a placeholder; for example a'b is embedded as
     * 'a''b'.
     */
    public String getSql_VarCST(String name){
        // quotes are doubled so the value stays inside the SQL string literal
        String escaped = name == null ? null : name.replace("'", "''");
        // A null name concatenates as the text null, so the query looks for a row whose name is
        // the string 'null'.
        return " select valpar from gdv_varcst where name = '" + escaped + "'";
    }


}
