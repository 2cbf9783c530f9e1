// Stand-in for the Silion module library's ParamNames: names of transport and module settings.
package com.silionmodule;

public enum ParamNames {
    Communication_mode, Communication_module,
    Region, HopTable, AntennaPower, Session, Profile, HardwareVersion, SoftwareVersion, Temperature, Carrier
}
