// Stand-in replacement for the SmartTable library (com.bin.david.form), written for this project.
package com.bin.david.form.data.column;

import java.lang.reflect.Field;

/** A table column: its title and the name of the row objects' field it shows. */
public class Column<T> {
    private final String columnName;
    private final String fieldName;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The row object's field named getFieldName() (declared in its class or a superclass), or null. */
    public Object getValue(Object row) {
        for (Class<?> c = row == null ? null : row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** The cell text of the row: its value as a string, "" for null. */
    public String format(Object row) {
        Object value = getValue(row);
        return value == null ? "" : String.valueOf(value);
    }
}
