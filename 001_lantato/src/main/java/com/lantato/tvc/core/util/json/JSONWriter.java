package com.lantato.tvc.core.util.json;

import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * This class writes JSON (JavaScript Object Notation) to a stream writer. The
 * class uses {@link JSON} to write the values and objects.
 *
 */
public class JSONWriter
{
    private final Writer writer;
    private final boolean ignoreNull;
    private final boolean isPrettyPrint;
    private int levels;
    private final JSON helper;
    /**
     * Stack of open containers; the top entry decides which separator, key rule and closing
     * character come next.
     */
    private final Stack<State> state = new Stack<State>();
    /**
     * Name set by object(name, w) or array(name, w); it is used by the next object() or array()
     * call that passes no name, then cleared.
     */
    private String next;
    private static final Logger logger = Logger.getLogger(JSONWriter.class);

    private static final class State
    {
        private final Type type;

        private enum Type
        {
            /**
             * VALUE marks a single top-level scalar; it has no brackets, so end() writes nothing
             * for it.
             */
            OBJECT('{', '}'), ARRAY('[', ']'), VALUE('\0', '\0');

            private final char begin;
            private final char end;

            private Type(char begin, char end)
            {
                this.begin = begin;
                this.end = end;
            }

            private char beginChar()
            {
                return begin;
            }

            private char endChar()
            {
                return end;
            }
        }

        /**
         * Number of members written so far; zero means the next member needs no leading comma.
         */
        private int count = 0;

        private State(Type type)
        {
            this.type = type;
        }

        private boolean first()
        {
            return count == 0;
        }

        public void increase()
        {
            ++count;
        }
    }

    public JSONWriter(Writer writer)
    {
        this(writer, false);
    }

    public JSONWriter(Writer writer, boolean ignoreNull)
    {
        this(writer, ignoreNull, false);
    }

    public JSONWriter(Writer writer, boolean ignoreNull, boolean isPrettyPrint)
    {
        this(writer, ignoreNull, isPrettyPrint, 0);
    }

    public JSONWriter(Writer writer, boolean ignoreNull, boolean isPrettyPrint, int levels)
    {

        if (writer == null)
        {
            throw new IllegalArgumentException("The writer argument cannot be null");
        }

        this.ignoreNull = ignoreNull;
        this.writer = writer;
        this.isPrettyPrint = isPrettyPrint;
        this.levels = levels;
        // The helper gets the same flags so nested beans indent to match.
        this.helper = new JSON(isPrettyPrint, ignoreNull, levels);
    }

    /**
     * Start and returns a new JSON object that will be closed when {@link #end}
     * is called.
     */
    public JSONWriter object()
    {
        return object(null);
    }

    /**
     * Start and returns a new JSON object that will be closed when {@link #end}
     * is called.
     */
    public JSONWriter object(String name)
    {
        return start(checkNextName(name), State.Type.OBJECT);
    }

    /**
     * Write a JSON object. The {@code object} instance is responsible for
     * writing the details of the object.
     *
     * @param name
     *            Attribute name of the object. This may be null.
     */
    public JSONWriter object(String name, JSONWriteable object)
    {
        next = name;
        // If toJSON writes through write() instead of object() or array(), the pending name is
        // never used and stays set for the next start.
        object.toJSON(this);
        return this;
    }

    /**
     * Start and returns a new JSON array that will be closed when {@link #end}
     * is called.
     */
    public JSONWriter array()
    {
        return array(null);
    }

    /**
     * Start and returns a new JSON array that will be closed when {@link #end}
     * is called.
     */
    public JSONWriter array(String name)
    {
        return start(checkNextName(name), State.Type.ARRAY);
    }

    /**
     * Write a JSON array. The {@code object} instance is responsible for
     * writing the details of the object.
     *
     * @param name
     *            Attribute name of the array. This may be null.
     */
    public JSONWriter array(String name, JSONWriteable object)
    {
        next = name;
        object.toJSON(this);
        return this;
    }

    /**
     * End the last JSON object or array that was started with the
     * {@link #object} or {@link #array} method.
     *
     * @return This JSONWriter object
     */
    public JSONWriter end()
    {
        // Fails with IllegalStateException before popping when nothing is open.
        curr();
        return end(false);
    }

    /**
     * End all the JSON objects and arrays that was started with the
     * {@link #object} or {@link #array} methods.
     *
     * @return This JSONWriter object
     */
    public JSONWriter endAll()
    {
        curr();
        return end(true);
    }

    /**
     * Write data to the writer stream.
     *
     * @param object
     *            object to write, may be any object supported by the {@link
     *            JSON#convert(Object)} method
     */
    public JSONWriter write(Object object)
    {
        return write(null, object);
    }

    /**
     * Write data to the writer stream.
     *
     * @param name
     *            Attribute name of the object. If the name is null the
     *            attribute will be appended to the last object or array that
     *            was started.
     * @param object
     *            object to write, may be any object supported by the {@link
     *            JSON#convert(Object)} method
     */
    public JSONWriter write(String name, Object object)
    {
        // A named null is dropped, but an unnamed null in an array is still written so positions
        // are kept.
        if (ignoreNull && name != null && object == null)
        {
            return this;
        }
        else if (name == null && object instanceof JSONWriteable)
        {

            ((JSONWriteable) object).toJSON(this);

        }
        else
        {

            // If this is the first we dont need to append the comma
            // separator.
            if (state.isEmpty())
            {
                // The first write with nothing open becomes a lone top-level value; any later
                // write then fails.
                state.push(new State(State.Type.VALUE));
            }
            else
            {
                State curr = curr();

                if (curr.type == State.Type.VALUE)
                {
                    throw new IllegalStateException("Cannot write multiple simple types");
                }

                if (!curr.first())
                {
                    writeChar(',');
                }

                if (isPrettyPrint)
                {
                    indent(writer);
                }

                // Counted before the key check, so a state error still leaves the count raised.
                curr.increase();

                if (name != null)
                {
                    // A named member is allowed only inside an object, and an unnamed one only
                    // inside an array.
                    ensureState(State.Type.OBJECT);
                    writeObject(name);
                    writeChar(':');
                }
                else
                {
                    ensureState(State.Type.ARRAY);
                }
            }

            writeObject(object);
        }

        return this;
    }

    /**
     * Convenience method for converting simple object to JSON string.
     *
     * @param object
     * @return
     */
    public static String toJSONString(Object object)
    {
        try
        {
            try (StringWriter writer = new StringWriter())
            {
                JSONWriter json = new JSONWriter(writer);
                json.write(object);
                return writer.toString();
            }
        }
        catch (IOException e)
        {
            logger.warn(String.format("Unable to convert object of type %s to JSON string",
                    object  != null ? object.getClass().getName() : null), e);
            // Returns null instead of throwing when conversion fails.
            return null;
        }

    }

    // -- PRIVATE
    //-----------------------------------------------------------------------------------------------------------------

    private String checkNextName(String name)
    {
        String s = name;
        if (s == null && next != null)
        {
            s = next;
        }
        next = null;
        return s;
    }

    private State curr()
    {
        if (state.isEmpty())
        {
            throw new IllegalStateException("Not balanced correctly");
        }
        return state.peek();
    }

    private JSONWriter start(String name, State.Type type)
    {
        // A top-level start has no parent, so no comma or container check applies.
        State curr = state.isEmpty() ? null : state.peek();

        if (curr != null && !curr.first())
        {
            writeChar(',');
        }

        if (name != null)
        {
            ensureState(State.Type.OBJECT);
            writeObject(name);
            writeChar(':');
        }
        else if (!state.isEmpty())
        {
            ensureState(State.Type.ARRAY);
        }

        writeChar(type.beginChar());
        if (isPrettyPrint)
        {
            // Depth is raised after the opening bracket so members indent one level deeper; end()
            // lowers it before indenting the closing bracket.
            levels++;
        }

        state.push(new State(type));
        // The parent's count rises only after the child is pushed, so the next sibling gets a
        // comma.
        if (curr != null)
            curr.increase();

        return this;
    }

    private JSONWriter end(boolean all)
    {
        do
        {
            final State s = state.pop();
            if (s.type.endChar() != '\0')
            {
                if (isPrettyPrint)
                {
                    levels--;
                    indent(writer);
                }
                writeChar(s.type.endChar());
            }
        }
        while (!state.isEmpty() && all);

        return this;
    }

    /*
     * Write next level indentation.
     */
    private void indent(Writer out)
    {
        try
        {
            out.write("\n");
            for (int k = 0; k < levels; k++)
            {
                out.write("    ");
            }
        }
        catch (IOException e)
        {
            // should not happen, ignore
        }
    }

    private void writeObject(Object object)
    {
        try
        {
            // Syncs the helper depth so beans written by JSON indent from the writer's current
            // level.
            helper.setLevels(levels);
            helper.convert(writer, object);
        }
        catch (IOException e)
        {
            throw new JSONWriteException(e);
        }
    }

    private void writeChar(int ch)
    {
        try
        {
            writer.write(ch);
        }
        catch (IOException e)
        {
            throw new JSONWriteException(e);
        }
    }

    private void ensureState(State.Type type)
    {
        if (curr().type != type)
        {
            // curr() throws first if the stack is empty, so a named write with nothing open
            // reports an imbalance.
            throw new IllegalStateException("expected " + type + ", was: " + curr().type);
        }
    }

    /**
     * Flushes the stream.
     *
     * @see Writer#flush()
     */
    public JSONWriter flush()
    {
        try
        {
            writer.flush();
        }
        catch (IOException e)
        {
            throw new JSONWriteException(e);
        }
        return this;
    }

    /**
     * Closes the stream.
     *
     * @see Writer#close()
     */
    public void close()
    {
        try
        {
            writer.close();
        }
        catch (IOException e)
        {
            throw new JSONWriteException(e);
        }
    }
}
