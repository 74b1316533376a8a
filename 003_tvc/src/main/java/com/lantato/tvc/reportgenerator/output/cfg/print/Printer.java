package com.lantato.tvc.reportgenerator.output.cfg.print;

/**
 * A printer of the print output handler configuration: its id, the name of the print service on
 * the server (the path) and a description.
 */
public class Printer {

    private String id;
    /**
     * Stored as given; getPath treats it as the server's print service name, not a file path.
     */
    private String path;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name of the print service, as the server knows it
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
