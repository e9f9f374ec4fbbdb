/*
 * Builds a SQL query string from a predefined base query plus extra select columns, filter tokens,
 * GROUP BY columns and ORDER BY columns supplied by the caller. Callers set the base query with
 * setPredefinedFilter and add pieces through the add methods, which create the Select, GroupBy and
 * OrderBy holders on first use. They then call getSQL, which splices everything into the base
 * text. The filter is a flat, ordered list of FilterPart tokens (attributes, predicates, logical
 * operators, parentheses), each rendered by its toString and joined with spaces. toString gives a
 * log view whose sections are masked unless PropertyChecker allows display.
 */
package com.ibm.tklm.common.vobjects;

import com.ibm.tklm.common.util.PropertyChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TklmSearchParameters implements Serializable {
    private static final long serialVersionUID = -3858767425425701816L;
    /**
     * Created lazily by addSelectAttribute and null until then; getSQL, hasCustomSelect and
     * getCustomSelectAttributeNames all test for that null.
     */
    private Select select = null;
    private SearchFilter searchFilter = new SearchFilter();
    private GroupBy groupBy = null;
    private OrderBy orderBy = null;
    /**
     * Base query that getSQL splices into; it must start with "SELECT" and contain " FROM " with
     * single spaces, and it should end in a WHERE condition because the search filter is joined to
     * it with " AND ".
     */
    private String predefinedFilter = null;
    /**
     * When false, getSQL drops the base query's own column list and keeps only the custom select
     * columns in front of its FROM clause.
     */
    private boolean bReturnMainAttributes = true;

    public void setPredefinedFilter(String predefinedFilter) {
        this.predefinedFilter = predefinedFilter;
    }

    public void addSelectAttribute(String attributeNameOrAlias, String selectValue) {
        if (this.select == null) {
            this.select = new Select();
        }
        this.select.addAttribute(attributeNameOrAlias, selectValue);
    }

    /**
     * Works only after addSelectAttribute has created the Select, because this writes straight to
     * the field without the lazy creation that the add methods use.
     */
    public void useDistinctSelect(boolean useDistinct) {
        this.select.isDistinct = useDistinct;
    }

    public void setReturnMainAttributes(boolean tf) {
        this.bReturnMainAttributes = tf;
    }

    public void addFilterPart(FilterPart filterPart) {
        this.searchFilter.addFilterPart(filterPart);
    }

    public void addOrderByAttribute(String attributeName, SortOrder sortOrder) {
        if (this.orderBy == null) {
            this.orderBy = new OrderBy();
        }
        this.orderBy.addOrderByAttribute(attributeName, sortOrder);
    }

    public void addGroupByAttribute(String attributeName) {
        if (this.groupBy == null) {
            this.groupBy = new GroupBy();
        }
        this.groupBy.addGroupByAttribute(attributeName);
    }

    public String getSQL() {
        StringBuffer buff = new StringBuffer();
        // substring throws StringIndexOutOfBoundsException when indexOf returns -1, so a base
        // query without " FROM " makes getSQL throw here.
        int fromIdx = predefinedFilter.indexOf(" FROM ");
        // includes " FROM ....."
        String fromSQL = predefinedFilter.substring(fromIdx);
        if (!this.bReturnMainAttributes) {
            // if we are not returning the main attributes, only the custom select is used
            if (this.select != null) {
                buff.append(select);
                buff.append(fromSQL);
            }
        } else {
            // we are also going to return the other attributes
            if (this.select != null) {
                // custom select columns first, followed by the predefined ones
                buff.append(select);
                buff.append(", ");
                // Skips the 6 characters of "SELECT". Example: base "SELECT a, b FROM T WHERE x=1"
                // with custom {c -> COUNT(*)} becomes "SELECT COUNT(*) AS c, " then " a, b" then "
                // FROM T WHERE x=1".
                int selectIdx = "SELECT".length();
                // the predefined column list, without the leading "SELECT"
                String predefinedSelect = predefinedFilter.substring(selectIdx, fromIdx);
                // add the returning selects
                buff.append(predefinedSelect);
                // add the FROM ..... clause
                buff.append(fromSQL);
            } else {
                buff.append(predefinedFilter);
            }
        }
        // Filter tokens follow the base query's own conditions, so parts [x = 1, AND, y = 2] add
        // the tail " AND  x = 1 AND y = 2".
        if (searchFilter != null && searchFilter.filterParts.size() > 0) {
            buff.append(" AND ");
            buff.append(searchFilter);
        }
        // SQL needs GROUP BY before ORDER BY, which is why these two blocks are appended in this
        // order.
        if (groupBy != null && groupBy.groupByList.size() > 0) {
            buff.append(" ");
            buff.append(groupBy);
        }
        if (orderBy != null && orderBy.orderByList.size() > 0) {
            buff.append(" ");
            buff.append(orderBy);
        }
        return buff.toString();
    }

    public boolean hasCustomSelect() {
        return this.select != null && this.select.size() > 0;
    }

    /**
     * Returns the live key view of the insertion-ordered alias map, with names in first-added
     * order, or null when addSelectAttribute was never called.
     */
    public Set<String> getCustomSelectAttributeNames() {
        if (this.select != null) {
            return this.select.columnAliasMap.keySet();
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        String predefinedFilterSQL = null;
        if (this.predefinedFilter != null) {
            predefinedFilterSQL = this.predefinedFilter.toString();
        }
        // Each section is replaced by asterisks unless PropertyChecker.shouldDisplaySecretTags()
        // is true, and the flag is read once per section; GROUP BY is not part of this view.
        if (PropertyChecker.shouldDisplaySecretTags()) {
            buff.append("Predefined Part: " + predefinedFilterSQL + "\n");
        } else {
            buff.append("Predefined Part: ******\n");
        }
        String selectSQL = null;
        if (this.select != null) {
            selectSQL = this.select.toString();
        }
        if (PropertyChecker.shouldDisplaySecretTags()) {
            buff.append("SELECT: " + selectSQL + "\n");
        } else {
            buff.append("SELECT: ******\n");
        }
        String orderBySQL = null;
        if (this.orderBy != null) {
            orderBySQL = this.orderBy.toString();
        }
        if (PropertyChecker.shouldDisplaySecretTags()) {
            buff.append("ORDER BY: " + orderBySQL + "\n");
        } else {
            buff.append("ORDER BY: ******\n");
        }
        String filterSQL = null;
        if (this.searchFilter != null) {
            filterSQL = this.searchFilter.toString();
        }
        if (PropertyChecker.shouldDisplaySecretTags()) {
            buff.append("Filter: " + filterSQL + "\n");
        } else {
            buff.append("Filter: ******\n");
        }
        return buff.toString();
    }

    /**
     * Keys are output aliases or plain column names, and values are the optional expressions; the
     * LinkedHashMap keeps columns in first-insertion order, and re-adding a key replaces its
     * expression without moving it.
     */
    public static class Select {
        private Map<String, String> columnAliasMap = new LinkedHashMap<String, String>();
        private boolean isDistinct = false;
        private static final String SELECT = "SELECT";
        private static final String DISTINCT = "DISTINCT ";

        public void addAttribute(String attributeNameOrAlias, String selectValue) {
            columnAliasMap.put(attributeNameOrAlias, selectValue);
        }

        /**
         * Example: {cnt -> COUNT(*), name -> null} renders "SELECT COUNT(*) AS cnt,  name"; a null
         * value emits the key as a bare column, and DISTINCT follows SELECT when set.
         */
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(SELECT);
            if (isDistinct) {
                buff.append(" " + DISTINCT);
            }
            Iterator<String> iter = columnAliasMap.keySet().iterator();
            while (iter.hasNext()) {
                String attributeNameOrAlias = iter.next();
                String selectValue = columnAliasMap.get(attributeNameOrAlias);
                if (selectValue != null) {
                    buff.append(" " + selectValue + " AS " + attributeNameOrAlias);
                } else {
                    buff.append(" " + attributeNameOrAlias);
                }
                if (iter.hasNext()) {
                    buff.append(", ");
                }
            }

            return buff.toString();
        }

        public int size() {
            return columnAliasMap.size();
        }

        public boolean isDistinct() {
            return isDistinct;
        }

        public void setDistinct(boolean isDistinct) {
            this.isDistinct = isDistinct;
        }
    }

    public static class SearchFilter implements Serializable {
        private static final long serialVersionUID = -748801679432708487L;
        /**
         * Package-visible so getSQL can test for emptiness; tokens keep insertion order, and
         * duplicates are kept.
         */
        List<FilterPart> filterParts = new ArrayList<FilterPart>();

        public void addFilterPart(FilterPart filterPart) {
            this.filterParts.add(filterPart);

        }

        /**
         * Prefixes every token with a space and adds no separators, so callers supply the
         * LogicalOperator and FilterSubGroup tokens themselves; [START, a = 1, OR, b = 2, END]
         * gives " ( a = 1 OR b = 2 )".
         */
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            Iterator<FilterPart> iter = filterParts.iterator();
            while (iter.hasNext()) {
                FilterPart filterPart = iter.next();
                buff.append(" " + filterPart);

            }
            return buff.toString();
        }
    }

    public static class GroupBy implements Serializable {
        private static final long serialVersionUID = 8010227697313703131L;
        public static final String GROUP_BY = "GROUP BY";
        private List<String> groupByList = new ArrayList<String>();

        public void addGroupByAttribute(String attributeName) {
            groupByList.add(attributeName);
        }

        /**
         * Example: columns a then b render "GROUP BY a, b"; a column added twice is repeated.
         */
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(GROUP_BY);
            Iterator<String> iter = groupByList.iterator();
            while (iter.hasNext()) {
                String column = iter.next();
                buff.append(" " + column);
                if (iter.hasNext()) {
                    buff.append(",");
                }
            }
            return buff.toString();
        }
    }

    public static class OrderBy implements Serializable {
        private static final long serialVersionUID = 8010227697313703131L;
        public static final String ORDER_BY = "ORDER BY";
        /**
         * Maps each column to its direction in insertion order; adding the same column again
         * replaces its direction but keeps its first position.
         */
        private Map<String, SortOrder> orderByList = new LinkedHashMap<String, SortOrder>();

        public void addOrderByAttribute(String attributeName, SortOrder sortOrder) {
            orderByList.put(attributeName, sortOrder);
        }

        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(ORDER_BY);
            Set<String> keySet = orderByList.keySet();
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                String column = iter.next();
                SortOrder sortOrder = orderByList.get(column);
                // name() yields ASC or DESC, giving for example "ORDER BY a ASC, b DESC"; every
                // entry needs a non-null SortOrder, or rendering throws NullPointerException.
                String strSortOrder = sortOrder.name();
                buff.append(" " + column + " " + strSortOrder);
                if (iter.hasNext()) {
                    buff.append(",");
                }
            }
            return buff.toString();
        }
    }

    /**
     * Marker type for anything that may sit in a SearchFilter token list; tokens are rendered only
     * through their toString.
     */
    public static interface FilterPart {
    }

    public static enum LogicalOperator implements FilterPart {
        AND, OR;
    }

    public static enum SortOrder implements FilterPart {
        ASC, DESC;
    }

    public static enum StringFunction implements FilterPart {
        SUBSTRING, FROM, FOR, UPPER, LOWER, CONVERT, USING, TRANSLATE, TRIM, LEADING, TRAILING, BOTH, COLLATE;
    }

    public static enum AggregateFunction implements FilterPart {
        AVG, COUNT, FIRST, LAST, MAX, MIN, SUM;
    }

    public static class FreeFormFilter implements FilterPart {
        private String freeFormFilter = null;

        public String getFreeFormFilter() {
            return freeFormFilter;
        }

        public void setFreeFormFilter(String freeFormFilter) {
            this.freeFormFilter = freeFormFilter;
        }
    }

    /**
     * Each constant renders as its SQL token rather than its name, so EQUAL prints "=" and
     * COMMA_SEPARATOR prints ",".
     */
    public static enum Predicate implements FilterPart {
        LIKE("LIKE"),
        EQUAL("="),
        NOT_EQUAL("<>"),
        GREATER_THAN(">"),
        LESS_THAN("<"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN_OR_EQUAL("<="),
        BETWEEN("BETWEEN"),
        IN("IN"),
        EXISTS("EXISTS"),
        UNIQUE("UNIQUE"),
        MATCH("MATCH"),
        PARTIAL("PARTIAL"),
        FULL("FULL"),
        OVERLAPS("OVERLAPS"),
        IS("IS"),
        NOT("NOT"),
        NULL("NULL"),
        ADDITION("+"),
        SUBTRACTION("-"),
        MULTIPLICATION("*"),
        DIVISION("/"),
        TRUE("TRUE"),
        FALSE("FALSE"),
        UNKNOWN("UNKNOWN"),
        ALL("ALL"),
        ANY("ANY"),
        SOME("SOME"),
        COMMA_SEPARATOR(",");
        private String predicateIdentifier = null;

        @Override
        public String toString() {
            return predicateIdentifier;
        }

        Predicate(String predicateIdentifier) {
            this.predicateIdentifier = predicateIdentifier;
        }
    }

    /**
     * Rendered as "(" and ")" to bracket a group of filter tokens; keeping them balanced is up to
     * the caller.
     */
    public static enum FilterSubGroup implements FilterPart {
        START("("),
        END(")");
        private String groupIdentifier = null;

        @Override
        public String toString() {
            return groupIdentifier;
        }

        FilterSubGroup(String groupIdentifier) {
            this.groupIdentifier = groupIdentifier;
        }
    }

    public static class FilterAttribute implements Serializable, FilterPart {
        private static final long serialVersionUID = 4559640283838107970L;
        private String attributeName = null;
        private Predicate operator = null;
        private String valueSpecification = null;

        public String getAttributeName() {
            return attributeName;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public Predicate getOperator() {
            return operator;
        }

        public void setOperator(Predicate operator) {
            this.operator = operator;
        }

        public String getValueSpecification() {
            return valueSpecification;
        }

        public void setValueSpecification(String valueSpecification) {
            this.valueSpecification = valueSpecification;
        }

        /**
         * Renders "name operator value" with single spaces, so STATUS, EQUAL and 'ACTIVE' give
         * "STATUS = 'ACTIVE'"; the value is inserted as given, including any quotes, and a null
         * field prints "null".
         */
        @Override
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(attributeName);
            buff.append(" ");
            buff.append(operator);
            buff.append(" ");
            buff.append(valueSpecification);
            return buff.toString();
        }
    }
}
