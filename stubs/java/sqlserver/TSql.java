/*
 * Splits each batch into tokens, parses them into plain statements and nested if and begin nodes,
 * and runs them in order on one H2 connection. Variables become bound parameters, and table
 * variables become temporary tables named tv_N. A procedure call runs its body in a fresh TSql
 * that shares the connection and the procedure map, then copies output values back. Procedures
 * live only in that shared map, not in H2.
 */
package sqlserver;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Microsoft SQL Server (test and start support, not part of the app): runs the T-SQL
 * that the app and its schema send on an H2 session in MSSQLServer mode. H2 runs each plain
 * statement; this class does the rest: batches without semicolons, comments, declare (scalars and
 * table variables), set, if/else, begin/end, exec with output parameters and create procedure.
 * Variables reach H2 as bound parameters.
 */
class TSql {
    /** Receives what a batch gives back: a result set, or the count of a statement that changes rows. */
    interface Out {
        void rows(ResultSet rs) throws SQLException;

        void count(int n);
    }

    static final Out IGNORE = new Out() {
        public void rows(ResultSet rs) {
        }

        public void count(int n) {
        }
    };

    /** A stored procedure: its parameters (name, type, output) and its body. */
    static final class Proc {
        final List<String[]> params = new ArrayList<>();
        List<Object> body;
    }

    private static final List<String> STARTS = Arrays.asList("begin", "end", "if", "else", "declare", "exec",
            "execute", "create", "insert", "update", "delete", "select", "set", "return");
    private static final Pattern TOKEN = Pattern.compile(
            "\\s+|/\\*.*?\\*/|--[^\\n]*|[Nn]?'(?:[^']|'')*'|@@?\\w+|\\[[^\\]]*]|[\\w#$]+(?:\\.\\d+)?|<>|<=|>=|!=|.",
            Pattern.DOTALL);
    private static final Pattern MDY = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");

    private final Connection h2;
    private final Map<String, Proc> procs;
    private final Map<String, Object> vars = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, String> tables = new HashMap<>();
    private static int tableCount;

    TSql(Connection h2, Map<String, Proc> procs) {
        this.h2 = h2;
        this.procs = procs;
    }

    /** Sets a variable that the batch reads but does not declare, such as @P0 of a prepared statement. */
    void let(String name, Object value) {
        vars.put(name.toLowerCase(), value);
    }

    /** Runs one batch. Table variables live until it ends. */
    void run(String sql, Out out) throws SQLException {
        List<String> toks = tokens(sql);
        try {
            if (toks.size() > 1 && toks.get(0).equalsIgnoreCase("create") && toks.get(1).toLowerCase().startsWith("proc")) {
                createProc(toks);
            } else {
                exec(parseBlock(toks, new int[]{0}, false), out);
            }
        } finally {
            try (Statement st = h2.createStatement()) {
                for (String t : tables.values()) st.execute("drop table if exists " + t);
            }
            tables.clear();
        }
    }

    static List<String> tokens(String sql) {
        List<String> toks = new ArrayList<>();
        Matcher m = TOKEN.matcher(sql);
        while (m.find()) {
            String t = m.group();
            if (!t.isBlank() && !t.startsWith("/*") && !t.startsWith("--")) toks.add(t);
        }
        return toks;
    }

    private static boolean is(List<String> toks, int i, String word) {
        return i >= 0 && i < toks.size() && toks.get(i).equalsIgnoreCase(word);
    }

    // Statements are a List<String> of plain tokens, or an Object[] {kind, ...} for if and begin.
    private List<Object> parseBlock(List<String> toks, int[] pos, boolean untilEnd) {
        List<Object> block = new ArrayList<>();
        while (pos[0] < toks.size() && !(untilEnd && is(toks, pos[0], "end"))) {
            if (toks.get(pos[0]).equals(";")) pos[0]++;
            else block.add(parseStmt(toks, pos));
        }
        return block;
    }

    private Object parseStmt(List<String> toks, int[] pos) {
        if (is(toks, pos[0], "begin")) {
            pos[0]++;
            List<Object> body = parseBlock(toks, pos, true);
            pos[0]++;
            return new Object[]{"begin", body};
        }
        if (is(toks, pos[0], "if")) {
            int start = ++pos[0];
            List<String> cond = toks.subList(start, end(toks, start));
            pos[0] = start + cond.size();
            Object then = parseStmt(toks, pos);
            Object otherwise = null;
            if (is(toks, pos[0], "else")) {
                pos[0]++;
                otherwise = parseStmt(toks, pos);
            }
            return new Object[]{"if", cond, then, otherwise};
        }
        int start = pos[0];
        pos[0] = end(toks, start + 1);
        return toks.subList(start, pos[0]);
    }

    /** Where the statement that begins before i ends: at the next statement's first word, outside brackets. */
    private static int end(List<String> toks, int i) {
        String first = toks.get(Math.max(0, i - 1)).toLowerCase();
        int depth = 0, cases = 0;
        boolean sourceSeen = !first.equals("insert"), setSeen = !first.equals("update");
        for (; i < toks.size(); i++) {
            String t = toks.get(i).toLowerCase(), prev = toks.get(i - 1).toLowerCase();
            if (t.equals("(")) depth++;
            else if (t.equals(")")) depth--;
            else if (t.equals("case")) cases++;
            else if (t.equals("end") && cases > 0) cases--;
            else if (depth == 0 && cases == 0 && (t.equals(";") || STARTS.contains(t))) {
                if (t.equals("select") && (prev.equals("union") || prev.equals("all") || !sourceSeen)) {
                    sourceSeen = true;
                } else if (t.equals("set") && !setSeen) {
                    setSeen = true;
                } else {
                    return i;
                }
            } else if (t.equals("values")) {
                sourceSeen = true;
            }
        }
        return i;
    }

    @SuppressWarnings("unchecked")
    private void exec(List<Object> block, Out out) throws SQLException {
        for (Object stmt : block) {
            if (stmt instanceof Object[]) {
                Object[] s = (Object[]) stmt;
                if (s[0].equals("begin")) {
                    exec((List<Object>) s[1], out);
                } else {
                    boolean yes = ((Number) eval((List<String>) s[1], "case when (", ") then 1 else 0 end", null)).intValue() == 1;
                    Object branch = yes ? s[2] : s[3];
                    if (branch != null) exec(List.of(branch), out);
                }
            } else {
                simple((List<String>) stmt, out);
            }
        }
    }

    private void simple(List<String> s, Out out) throws SQLException {
        String first = s.get(0).toLowerCase();
        if (first.equals("declare")) {
            String name = s.get(1).toLowerCase();
            if (is(s, 2, "table")) {
                String table = "tv_" + (++tableCount);
                try (Statement st = h2.createStatement()) {
                    st.execute("create local temporary table " + table + String.join(" ", s.subList(3, s.size())));
                }
                tables.put(name, table);
            } else {
                types.put(name, String.join("", s.subList(2, s.size())));
                vars.put(name, null);
            }
        } else if (first.equals("set")) {
            // set @v = expression; the other set lines are session options, which H2 does not need.
            if (s.get(1).startsWith("@")) {
                String name = s.get(1).toLowerCase();
                vars.put(name, eval(s.subList(3, s.size()), "", "", typeOf(name)));
            }
        } else if (first.equals("exec") || first.equals("execute")) {
            call(s);
        } else if (!first.equals("return")) {
            List<Object> values = new ArrayList<>();
            try (PreparedStatement ps = h2.prepareStatement(text(s, values))) {
                bind(ps, values, false);
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) {
                        out.rows(rs);
                    }
                } else {
                    out.count(ps.getUpdateCount());
                }
            }
        }
    }

    private String typeOf(String name) throws SQLException {
        String type = types.get(name);
        if (type == null) throw new SQLException("Must declare the scalar variable \"" + name + "\".", "42000", 137);
        return type;
    }

    /** The value of an expression, as type when one is given. */
    private Object eval(List<String> expr, String before, String after, String type) throws SQLException {
        List<Object> values = new ArrayList<>();
        String sql = "select " + (type == null ? "" : "cast((") + before + text(expr, values) + after
                + (type == null ? "" : ") as " + type + ")");
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            bind(ps, values, type != null && type.toLowerCase().contains("date"));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getObject(1);
            }
        }
    }

    /** The statement for H2: variables become parameters, table variables their tables. */
    private String text(List<String> toks, List<Object> values) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < toks.size(); i++) {
            String t = toks.get(i), low = t.toLowerCase();
            if (low.equals("@@max_precision")) {
                t = "38";
            } else if (low.startsWith("@")) {
                if (tables.containsKey(low)) {
                    t = tables.get(low);
                } else {
                    if (!vars.containsKey(low)) typeOf(low);
                    // H2 does not type the bounds of a between; SQL Server reads them as the value they bound.
                    boolean bound = is(toks, i - 1, "between") || is(toks, i - 1, "and") && is(toks, i - 3, "between");
                    values.add(bound ? date(vars.get(low)) : vars.get(low));
                    t = types.containsKey(low) ? "cast(? as " + types.get(low) + ")" : "?";
                }
            }
            sb.append(t).append(' ');
        }
        return sb.toString();
    }

    /** Binds the values. Text in SQL Server's month.day.year form is read as a date where a date is taken. */
    private static void bind(PreparedStatement ps, List<Object> values, boolean date) throws SQLException {
        ParameterMetaData meta = ps.getParameterMetaData();
        for (int i = 0; i < values.size(); i++) {
            int type = meta.getParameterType(i + 1);
            boolean dated = date || type == Types.TIMESTAMP || type == Types.DATE;
            ps.setObject(i + 1, dated ? date(values.get(i)) : values.get(i));
        }
    }

    private static Object date(Object v) {
        Matcher m = MDY.matcher(String.valueOf(v));
        if (!(v instanceof String) || !m.matches()) return v;
        return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    /** exec proc @param = value [output], ...: runs the procedure in a scope of its own. */
    private void call(List<String> s) throws SQLException {
        Proc proc = procs.get(s.get(1).toLowerCase());
        if (proc == null) throw new SQLException("Could not find stored procedure '" + s.get(1) + "'.", "42000", 2812);
        TSql scope = new TSql(h2, procs);
        // A parameter that the call leaves out stays null, whereas SQL Server raises error 201 for
        // a missing parameter that has no default.
        for (String[] p : proc.params) {
            scope.types.put(p[0], p[1]);
            scope.vars.put(p[0], null);
        }
        Map<String, String> outputs = new HashMap<>();
        int i = 2;
        while (i < s.size()) {
            int j = i;
            int depth = 0;
            while (j < s.size() && !(depth == 0 && s.get(j).equals(","))) {
                if (s.get(j).equals("(")) depth++;
                if (s.get(j).equals(")")) depth--;
                j++;
            }
            List<String> arg = s.subList(i, j);
            // The first token of each argument is taken as the parameter name, so a positional
            // argument such as 5 fails with error 8145, although SQL Server accepts positional
            // arguments.
            String name = arg.get(0).toLowerCase();
            String[] param = proc.params.stream().filter(p -> p[0].equals(name)).findFirst()
                    .orElseThrow(() -> new SQLException("Procedure " + s.get(1) + " has no parameter named " + name + ".", "42000", 8145));
            boolean output = is(arg, arg.size() - 1, "output") || is(arg, arg.size() - 1, "out");
            List<String> expr = arg.subList(2, arg.size() - (output ? 1 : 0));
            scope.vars.put(name, eval(expr, "", "", param[1]));
            if (output) outputs.put(name, expr.get(0).toLowerCase());
            i = j + 1;
        }
        // The body's result sets and row counts are dropped, while SQL Server returns them to the
        // caller of exec.
        scope.exec(proc.body, IGNORE);
        for (Map.Entry<String, String> e : outputs.entrySet()) {
            vars.put(e.getValue(), scope.vars.get(e.getKey()));
        }
    }

    /** create procedure name @p type [output], ... as body */
    private void createProc(List<String> toks) {
        Proc proc = new Proc();
        int i = 3;
        while (!is(toks, i, "as")) {
            int j = i + 1;
            StringBuilder type = new StringBuilder();
            while (!toks.get(j).equals(",") && !is(toks, j, "as") && !is(toks, j, "output") && !is(toks, j, "out")) {
                type.append(toks.get(j++));
            }
            proc.params.add(new String[]{toks.get(i).toLowerCase(), type.toString()});
            while (!toks.get(j).equals(",") && !is(toks, j, "as")) j++;
            i = toks.get(j).equals(",") ? j + 1 : j;
        }
        List<String> body = toks.subList(i + 1, toks.size());
        proc.body = parseBlock(body, new int[]{0}, false);
        // Creating a procedure that already exists replaces it silently, where SQL Server raises
        // error 2714.
        procs.put(toks.get(2).toLowerCase(), proc);
    }
}
