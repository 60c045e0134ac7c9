package com.hp.sdn.app.sentinel.user.map.impl;

import com.hp.sdn.app.sentinel.user.map.IMCConfig;
import com.hp.sdn.app.sentinel.user.map.User;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

public interface UserService {

    /**
     * Searches for User. match and return return User if found. Null otherwise. 
     *
     * @param ip key to match for in IMC
     * @param mac key to match for in IMC
     *
     * @return User NULL if not found
     */
    //call to IMC
    User getUserByIpMac(IpAddress ip, MacAddress mac,IMCConfig config);
  
}
