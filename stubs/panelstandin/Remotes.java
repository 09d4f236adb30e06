/* Part of the panel stand-in (see Panel): the IR remotes (AC, TV, fireplace) and the thermostats. */
package panelstandin;

import org.json.JSONObject;

/**
 * Both handlers edit a controller's JSON in place and answer through panel.reply on the
 * controller's id: command serves IR controllers by their IrType, and thermostat serves
 * thermostats. AC mode and fan values are mapped through the flat key-value arrays by lookup,
 * whose null marks an unknown key and leads to an error reply. Set points are checked against the
 * controller's own lo/hi or Min/Max fields. An unknown thermostat command gets no reply, while an
 * unsupported IR command is answered with res:error.
 */
class Remotes {
    static final String[] AC_MODES = {"ac_cooler", "ac_mode_cool", "ac_heater", "ac_mode_heat", "ac_auto", "ac_mode_auto",
            "ac_fan", "ac_mode_fan", "ac_dehumidify", "ac_mode_deh"};
    static final String[] AC_FANS = {"slow", "ac_fan_low", "medium", "ac_fan_med", "fast", "ac_fan_high", "auto", "ac_fan_auto"};

    static String lookup(String[] pairs, String key) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].equals(key)) {
                return pairs[i + 1];
            }
        }
        return null;
    }

    static String acStatus(JSONObject ac) throws Exception {
        return "t:" + ac.getInt("t") + ",f:" + ac.getString("f") + ",m:" + ac.getString("m") + ",p:" + ac.getString("p")
                + ",lo:" + ac.getInt("lo") + ",hi:" + ac.getInt("hi");
    }

    /** An IR controller: its device type and state, and the keys of an AC, a TV or a fireplace. */
    static void command(Panel panel, String from, JSONObject c, String command, String argument) throws Exception {
        int id = c.getInt("ControllerID");
        String irType = c.getString("IrType");
        if (command.equals("getIRRemoteControllerType")) {
            String status = !c.optBoolean("Ready", true) ? "device_not_ready"
                    : irType.equals("ac") ? acStatus(c.getJSONObject("Ac")) : "ready";
            panel.reply(from, id, 11, "getIRRemoteControllerType|" + irType + "-" + status);
            return;
        }
        boolean ok = true;
        if (irType.equals("ac") && command.startsWith("setIRRemoteAirConditioner")) {
            JSONObject ac = c.getJSONObject("Ac");
            switch (command) {
                case "setIRRemoteAirConditionerPower":
                    ac.put("p", argument.equals("1") ? "ac_ws_on" : "ac_ws_off");
                    break;
                case "setIRRemoteAirConditionerMode":
                    ok = lookup(AC_MODES, argument) != null;
                    if (ok) {
                        ac.put("m", lookup(AC_MODES, argument));
                    }
                    break;
                case "setIRRemoteAirConditionerFanState":
                    ok = lookup(AC_FANS, argument) != null;
                    if (ok) {
                        ac.put("f", lookup(AC_FANS, argument));
                    }
                    break;
                case "setIRRemoteAirConditionerSetPoint":
                    int t = Integer.parseInt(argument);
                    ok = t >= ac.getInt("lo") && t <= ac.getInt("hi");
                    if (ok) {
                        ac.put("t", t);
                    }
                    break;
                default:
                    ok = false;
            }
        } else if (irType.equals("tv") && (command.equals("applyIRRemoteTVKey") || command.equals("setIRRemoteTVCHNum"))) {
            c.put("LastKey", argument);
        } else if (irType.equals("fireplace") && command.equals("applyIRRemoteFirePlaceKey")) {
            c.put("LastKey", argument);
        } else {
            ok = false;
        }
        panel.reply(from, id, 11, command + "|res:" + (ok ? "ok" : "error"));
    }

    static String thermostatStatus(JSONObject s) throws Exception {
        return "thermostat_status|t:" + s.getInt("temperature") + "-w:" + s.getString("power") + "-m:" + s.getString("mode")
                + "-s:" + s.getInt("setPoint") + "-f:" + s.getString("fan") + "-l:" + s.getString("lock")
                + "-fm:" + s.getString("fanMatlub") + "-lh:" + s.getInt("leaveHeat") + "-lc:" + s.getInt("leaveCool");
    }

    private static boolean inRange(JSONObject s, String key, String value) throws Exception {
        int v = Integer.parseInt(value);
        return v >= s.getInt(key + "Min") && v <= s.getInt(key + "Max");
    }

    /** A thermostat (type 9 or 24): its status, and each setting, refused with res:revert when out of range. */
    static void thermostat(Panel panel, String from, JSONObject c, String command, String argument) throws Exception {
        int id = c.getInt("ControllerID");
        int type = c.getInt("ControllerType");
        JSONObject s = c.getJSONObject("Thermostat");
        if (command.equals("getThermostatState")) {
            panel.reply(from, id, type, c.optBoolean("Ready", true) ? thermostatStatus(s) : "getstate|device_not_ready");
            return;
        }
        boolean ok;
        switch (command) {
            case "setThermostatPower":
                ok = argument.matches("(?i)off|on|out");
                if (ok) {
                    s.put("power", argument.substring(0, 1).toUpperCase() + argument.substring(1).toLowerCase());
                }
                break;
            case "setThermostatType":
                ok = argument.equals("cool") || argument.equals("warm");
                if (ok) {
                    s.put("mode", argument);
                }
                break;
            case "setThermostatSetPoint":
                ok = inRange(s, "setPoint", argument);
                if (ok) {
                    s.put("setPoint", Integer.parseInt(argument));
                }
                break;
            case "setThermostatFanState":
                ok = argument.matches("slow|medium|fast|auto");
                if (ok) {
                    s.put("fan", argument);
                }
                break;
            case "setThermostatLockState":
                ok = argument.equals("lock") || argument.equals("unLock");
                if (ok) {
                    s.put("lock", argument);
                }
                break;
            case "setThermostatFanMatlub":
                ok = argument.equals("On") || argument.equals("Off");
                if (ok) {
                    s.put("fanMatlub", argument);
                }
                break;
            case "setThermostatLeaveHeat":
            case "setThermostatLeaveCool":
                String key = command.endsWith("Heat") ? "leaveHeat" : "leaveCool";
                ok = inRange(s, key, argument);
                if (ok) {
                    s.put(key, Integer.parseInt(argument));
                }
                break;
            default:
                return;
        }
        panel.reply(from, id, type, command + "|res:" + (ok ? "ok" : "revert"));
    }
}
