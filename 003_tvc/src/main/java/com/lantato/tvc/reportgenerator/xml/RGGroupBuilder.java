/*
 * Turns the "group."-prefixed entries of a spec map into groupings of a table and writes each
 * grouping as XML. GroupSpecIterator picks out the matching entries, and GroupSpec splits each
 * value into fields and parses each field into a column, a name and an optional value mapper.
 * perform chains those fields into GroupDefs, has GroupBuilder build the groups and hands them to
 * XMLProducer, which writes each group and its children recursively. When no key matches, nothing
 * is written, not even the container element.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.group.Group;
import com.lantato.tvc.core.table.group.GroupBuilder;
import com.lantato.tvc.core.table.group.GroupDef;
import com.lantato.tvc.core.table.group.GroupDefHolder;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.ValueMapper;
import com.lantato.tvc.core.table.group.mapper.Factory;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class RGGroupBuilder {

    private static final Logger logger = Logger
            .getLogger(RGGroupBuilder.class);

    /**
     * Separates the fields of one group value, so "type#state{S}" gives the two fields "type" and
     * "state{S}".
     */
    private static final String GROUP_SEP = "#";

    /**
     * One GroupBuilder and one XMLProducer serve every entry. Each entry gets an element named
     * after its key without the prefix, and the built groups are written into it. The element is
     * closed even when building throws a TVCException; that exception is only logged, so the
     * remaining entries still run. A null containerElementName writes the per-entry elements
     * straight into the current element.
     */
    public static void perform(TableBean<? extends TableData> table,
            Map<String, String> spec, XMLWriter w, String containerElementName) {
        Iterator<GroupSpec> itr = new GroupSpecIterator(spec);
        if (itr.hasNext()) {
            GroupBuilder b = new GroupBuilder();

            if (containerElementName != null) {
                w.startElement(containerElementName);
            }
            XMLProducer p = new XMLProducer(w);

            while (itr.hasNext()) {
                GroupSpec gs = itr.next();
                GroupDefs defs = new GroupDefs();
                // o is replaced by whatever add returns, so each later field is added to the
                // holder returned for the previous field rather than to defs; the field order in
                // the value decides where each GroupDef is attached.
                GroupDefHolder o = defs;
                for (int i = 0; i < gs.size(); i++) {
                    GroupSpecField gsf = gs.get(i);
                    GroupDef child = new GroupDef(gsf.getName(), gsf
                            .getColumnName());
                    child.setCellValueMapper(gsf.getMapper());
                    o = o.add(child);
                }
                w.startElement(gs.getName());
                try {
                    Group[] groups = b.build(table, defs);
                    for (Group group : groups) {
                        p.handle(group);
                    }
                } catch (TVCException e) {
                    logger.error(e, e);
                }
                w.endElement();
            }

            if (containerElementName != null) {
                w.endElement();
            }
        }
    }

    /**
     * Braces enclose the optional part of a field, as in "column{name;mapperSpec}" or
     * "column{name%className}".
     */
    private static final char[] SPEC_SEP = new char[]{'{',
            '}'};
    /**
     * ';' is looked for first inside the braces, so when it is present a '%' is not treated as the
     * start of a class name.
     */
    private static final char CLASS_SEP = '%';
    private static final char NAME_SEP = ';';

    /**
     * Lookahead iterator: the next matching entry is found at construction and after each next(),
     * so hasNext only checks whether one was found. Entries come in the map's own iteration order.
     */
    private static class GroupSpecIterator implements Iterator<GroupSpec> {

        private final Iterator<Map.Entry<String, String>> itr;
        private GroupSpec next;

        private GroupSpecIterator(Map<String, String> spec) {
            this.itr = spec.entrySet().iterator();
            initNext();
        }

        private void initNext() {
            next = null;
            while ((next == null) && (itr.hasNext())) {
                Map.Entry<String, String> e = itr.next();
                String key = e.getKey();
                if (key.startsWith("group.")) {
                    next = createNext(e);
                }
            }
        }

        private GroupSpec createNext(Map.Entry<String, String> e) {
            String key = e.getKey();
            String value = e.getValue();
            // substring(6) drops the six-character "group." prefix, so "group.byType" yields the
            // spec name "byType"; the value is trimmed before it is split.
            return new GroupSpec(key.substring(6), StringUtils.split(value
                    .trim(), GROUP_SEP));
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public GroupSpec next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            GroupSpec o = next;
            initNext();
            return o;
        }

        @Override
        public void remove() {
            throw new NullPointerException();
        }
    }

    /**
     * Keeps the raw field strings of one entry; get parses a field anew on each call, building a
     * fresh GroupSpecField and mapper every time.
     */
    private static class GroupSpec {
        private final String name;
        private final String[] spec;

        private GroupSpec(String name, String[] spec) {
            this.name = name;
            this.spec = spec;
        }

        public int size() {
            return spec.length;
        }

        /**
         * Text before '{' is the column, and the text between the braces is the name plus an
         * optional mapper part. "owner{Owner;x}" gives column "owner", name "Owner" and mapper
         * spec "x". In "owner{%a.B}" the name part is blank, so the name falls back to "owner" and
         * a.B becomes the mapper class. A field lacking either brace uses its whole text as both
         * column and name.
         */
        public GroupSpecField get(int i) {
            String by = null;
            String name = null;
            String groupSpec = null;
            String customMapperClass = null;
            int curlyBraceStartPos = spec[i].indexOf(SPEC_SEP[0]);
            int curlyBraceEndPos = spec[i].indexOf(SPEC_SEP[1]);
            if (curlyBraceStartPos != -1 && curlyBraceEndPos != -1) {
                by = spec[i].substring(0, curlyBraceStartPos);

                int nameSepPos = spec[i].indexOf(NAME_SEP, curlyBraceStartPos);
                if (nameSepPos != -1) {
                    name = spec[i].substring(curlyBraceStartPos + 1, nameSepPos);
                    groupSpec = spec[i].substring(nameSepPos + 1,
                            curlyBraceEndPos);
                } else {
                    int classSepPos = spec[i].indexOf(CLASS_SEP,
                            curlyBraceStartPos);
                    if (classSepPos != -1) {
                        name = spec[i].substring(curlyBraceStartPos + 1,
                                classSepPos);
                        customMapperClass = spec[i].substring(classSepPos + 1,
                                curlyBraceEndPos);
                    } else {
                        name = spec[i].substring(curlyBraceStartPos + 1,
                                curlyBraceEndPos);
                    }
                }

                if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                    name = by;
                }
            } else {
                by = name = spec[i];
            }
            GroupSpecField f = new GroupSpecField(by, name);
            // The class must implement ValueMapper and is created through its no-argument
            // constructor; if it does not, or loading fails, only a warning is logged and the
            // field keeps a null mapper.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(customMapperClass)) {
                try {
                    Class<?> clazz = Class.forName(customMapperClass);
                    if (ValueMapper.class.isAssignableFrom(clazz)) {
                        f.setMapper((ValueMapper) clazz.newInstance());
                    } else {
                        logger.warn("Class not a ValueMapper: "
                                + customMapperClass);
                    }
                } catch (Exception e) {
                    logger.warn("Unable to make instance of: "
                            + customMapperClass);
                }
            } else if (!StringUtils.isOnlyWhitespaceOrEmpty(groupSpec)) {
                f.setMapper(new ConfigurableMapper(groupSpec));
            }
            return f;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * mapper stays null unless a class or a spec was given, and perform passes it to
     * setCellValueMapper as it is.
     */
    private static class GroupSpecField {

        private ValueMapper mapper;
        private final String columnName;
        private final String name;

        private GroupSpecField(String columnName, String name) {
            this.columnName = columnName;
            this.name = name;
        }

        private void setMapper(ValueMapper mapper) {
            this.mapper = mapper;
        }

        public String getColumnName() {
            return columnName;
        }

        public ValueMapper getMapper() {
            return mapper;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * handle writes a group as an element named by its GroupDef, with gid, an optional label and
     * count, then recurses into the children so the XML nesting follows the group tree. The
     * finally block keeps start and end calls paired even when a child throws.
     */
    private static final class XMLProducer {
        private final XMLWriter writer;

        private XMLProducer(XMLWriter writer) {
            this.writer = writer;
        }
        
        public void handle(Group group) {
            try {
                writer.startElement(group.getGroupDef().getGroupName());

                GroupID id = group.getGroupId();
                writer.addAttribute("gid", id.getId());
                if (id.hasLabel()) {
                    writer.addAttribute("label", id.getLabel());
                }
                writer.addAttribute("count", group.getCount());
                
                Iterator<Group> children = group.getChildren();
                while (children.hasNext()) {
                    handle(children.next());
                }
            } finally {
                writer.endElement();
            }
        }
    }

    /**
     * Builds the real mapper only when a value arrives, because Factory.createValueMapper needs
     * the cell's type; one mapper per type slot is then cached and reused.
     */
    private static class ConfigurableMapper implements ValueMapper {

        private static final ValueMapper NULL_MAPPER = new ValueMapper() {
            public GroupID getGroupId(CellValue value) {
                return null;
            }
        };

        private final String spec;
        /**
         * One slot per type code listed in index plus slot 0 for every other code, so the mapper
         * made for the first unlisted type seen serves all unlisted types.
         */
        private final ValueMapper[] internal = new ValueMapper[6];

        // Maps a cell data type to its slot in the mapper cache
        private int index(int type) {
            switch (type) {
                case 1 : {
                    return 1;
                }
                case 2 : {
                    return 2;
                }
                case 4 : {
                    return 3;
                }
                case 8 : {
                    return 4;
                }
                case 16 : {
                    return 5;
                }
                default : {
                    return 0;
                }
            }
        }

        public ConfigurableMapper(String spec) {
            this.spec = spec;
        }

        public GroupID getGroupId(CellValue value) {
            int type = value.getCell().getType();
            int index = index(type);
            if (internal[index] == null) {
                internal[index] = Factory.createValueMapper(spec, type);
                // Storing NULL_MAPPER instead of null stops the factory being asked again for this
                // slot; values of that type then map to a null GroupID.
                if (internal[index] == null) {
                    internal[index] = NULL_MAPPER;
                }
            }
            return internal[index].getGroupId(value);
        }
    }
}
