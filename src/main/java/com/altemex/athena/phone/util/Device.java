/*
 * Plain data holder for one device: name, alias name, IP and location strings plus an online flag,
 * each read and written only through its own getter and setter with no checks, so the strings stay
 * null and the flag false until set.
 */
package com.altemex.athena.phone.util;

public class Device {
    private String name;
    private String alisaName;
    private String IP;
    private String Location;

    private boolean isOnline;
    public  void setIsOnline(boolean isOnline){
        this.isOnline=isOnline;
    }
    public boolean isOnline(){
        return  isOnline;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setAlisaName(String alisaName) {
        this.alisaName = alisaName;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getName() {
        return name;
    }

    public String getAlisaName() {
        return alisaName;
    }

    public String getIP() {
        return IP;
    }

    public String getLocation() {
        return Location;
    }
}
