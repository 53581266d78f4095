/* Stand-in for the platform's connection settings of a data source: host, port, database name, user and password. */
package com.meltavan.platform.config.xmlObject;

public class Link {

    private String ip;
    private String port;
    private String dbname;
    private String user;
    private String pwd;

    private String timeout;

    public Link() {
    }

    public Link(String ip, String port, String dbname, String user, String pwd) {
        this.ip = ip;
        this.port = port;
        this.dbname = dbname;
        this.user = user;
        this.pwd = pwd;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getDbname() {
        return dbname;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }
}
