/*
 * Stand-in for the platform's data-source definition: its id and name, its connection settings
 * (Link), the database type and version, charset and flags.
 */
package com.meltavan.platform.config.xmlObject;

public class Ds {

    private String id;
    private String name;
    private String encrypt;
    private Link link;
    private String type;
    private String version;
    private String charset;
    private String inner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setInner(String inner) {
        this.inner = inner;
    }
}
