/* Part of the panel stand-in (see Panel): the controllers' commands, answered from their state. */
package panelstandin;

import org.json.JSONArray;
import org.json.JSONObject;

class Devices {
    static int gangs(int type) {
        switch (type) {
            case 12: case 22: case 29: return 1;
            case 13: case 23: case 30: return 2;
            case 14: case 31: return 3;
            case 15: return 4;
            default: return 0;
        }
    }

    /** The relays of a switch, "On"/"Off" per gang, all off at first. */
    static JSONArray relays(JSONObject c) throws Exception {
        JSONArray relays = c.optJSONArray("Relays");
        if (relays == null) {
            relays = new JSONArray();
            for (int g = 0; g < gangs(c.getInt("ControllerType")); g++) {
                relays.put("Off");
            }
            c.put("Relays", relays);
        }
        return relays;
    }

    static void toggle(JSONArray relays, String argument) throws Exception {
        int gang = Integer.parseInt(argument.split(":")[0]) - 1;
        relays.put(gang, relays.getString(gang).equals("On") ? "Off" : "On");
    }

    static String lit(String relay) {
        return relay.equals("On") ? "Off" : "On";
    }

    static void command(Panel panel, String from, int id, int type, String command, String argument) throws Exception {
        JSONObject c = panel.controller(id);
        if (c == null || c.getInt("ControllerType") != type) {
            if (type == 1 || type == 6 || type == 16) {
                panel.reply(from, id, type, "rf_controller_action|res:error");
            } else if (type == 17 || type == 21) {
                panel.reply(from, id, type, command + "|res:error");
            }
            return;
        }
        boolean ready = c.optBoolean("Ready", true);
        switch (type) {
            case 1: case 6: case 16:
                c.put("State", command);
                panel.reply(from, id, type, "rf_controller_action|res:" + (ready ? "ok" : "error"));
                return;
            case 17:
                c.put(command, !c.optBoolean(command));
                panel.reply(from, id, type, command + "|res:" + (ready ? "ok" : "error"));
                return;
            case 21:
                if (command.startsWith("new_aqua_cooler_timer_")) {
                    c.put("AquaCoolerTimerValue", Integer.parseInt(command.substring("new_aqua_cooler_timer_".length())));
                    panel.reply(from, id, type, "timer|" + c.getInt("AquaCoolerTimerValue"));
                    return;
                }
                c.put(command.replaceAll("_(on|off)$", ""), command.endsWith("_on"));
                if (command.equals("new_aqua_cooler_power_off")) {
                    c.put("AquaCoolerTimerValue", 0);
                }
                panel.reply(from, id, type, command + "|res:" + (ready ? "ok" : "error"));
                return;
            case 12: case 13: case 14: case 15:
                if (!ready) {
                    panel.reply(from, id, type, "setMultiGangWifiSwitchLEDsAndRelays|device_not_ready");
                    return;
                }
                if (command.equals("getMultiGangWifiSwitchGangTitles")) {
                    panel.reply(from, id, type, "setMultiGangWifiSwitchGangTitles|" + c.optString("GangTitles", "NULL"));
                    return;
                }
                JSONArray relays = relays(c);
                if (command.equals("setMultiGangWifiSwitchState")) {
                    toggle(relays, argument);
                }
                StringBuilder leds = new StringBuilder();
                StringBuilder states = new StringBuilder();
                for (int g = 0; g < relays.length(); g++) {
                    leds.append(g > 0 ? "," : "").append(lit(relays.getString(g)));
                    states.append(g > 0 ? "," : "").append(relays.getString(g));
                }
                panel.reply(from, id, type, "setMultiGangWifiSwitchLEDsAndRelays|" + leds + "|" + states);
                return;
            case 22: case 23: case 30: case 31:
                if (!ready) {
                    panel.reply(from, id, type, "setMultiGangWifiTwoWaySwitchState|device_not_ready");
                    return;
                }
                JSONArray gangs = relays(c);
                if (command.equals("setMultiGangWifiTwoWaySwitchState")) {
                    toggle(gangs, argument);
                }
                JSONArray states2 = new JSONArray();
                for (int g = 0; g < gangs.length(); g++) {
                    states2.put(new JSONObject().put("id", g + 1).put("LED", lit(gangs.getString(g)))
                            .put("Relay", gangs.getString(g)).put("TouchState", gangs.getString(g)));
                }
                panel.reply(from, id, type, "setMultiGangWifiTwoWaySwitchState|" + new JSONObject().put("GangStates", states2));
                return;
            case 25: case 28:
                String[] curtain = argument.split(":");
                c.put("Curtain" + curtain[0], curtain[1]);
                panel.reply(from, id, type, "setWifiCurtainState|" + curtain[0] + "," + curtain[1] + "," + c.optInt("MotionSeconds", 3));
                return;
            case 29:
                JSONArray light = relays(c);
                if (command.equals("setWifiWCState")) {
                    toggle(light, "1:Toggle");
                }
                panel.reply(from, id, type, "getWifiWCState|" + light.getString(0));
                return;
            case 11:
                Remotes.command(panel, from, c, command, argument);
                return;
            case 9: case 24:
                Remotes.thermostat(panel, from, c, command, argument);
                return;
            default:
        }
    }

    /** The state of the listed devices (ControllerDevice numbers), and which of them are not accessible. */
    static void status(Panel panel, String from, String devices) throws Exception {
        StringBuilder states = new StringBuilder();
        StringBuilder disabled = new StringBuilder();
        JSONArray controllers = panel.data.getJSONArray("controllers");
        for (String device : devices.split(",")) {
            for (int i = 0; i < controllers.length(); i++) {
                JSONObject c = controllers.getJSONObject(i);
                if (device.equals("" + c.getInt("ControllerDevice"))) {
                    boolean enabled = c.optBoolean("Enabled", true);
                    states.append(states.length() > 0 ? "," : "").append(device).append(':').append(enabled);
                    if (!enabled) {
                        disabled.append(disabled.length() > 0 ? "," : "").append(device);
                    }
                    break;
                }
            }
        }
        panel.reply(from, -2, -1, "devices_status|" + states);
        if (disabled.length() > 0) {
            panel.reply(from, -2, -1, "controllers_accessibility_status|" + disabled);
        }
    }

    /** Turns every switch of a section on or off, reporting the progress one switch at a time. */
    static void sectionAllOffOn(Panel panel, String from, String argument) throws Exception {
        String[] parts = argument.split(",");
        int category = Integer.parseInt(parts[0]);
        int section = Integer.parseInt(parts[1]);
        boolean on = parts[2].equalsIgnoreCase("On");
        JSONArray controllers = panel.data.getJSONArray("controllers");
        java.util.List<JSONObject> switches = new java.util.ArrayList<>();
        for (int i = 0; i < controllers.length(); i++) {
            JSONObject c = controllers.getJSONObject(i);
            if (c.getInt("Category") == category && c.getInt("Section") == section && gangs(c.getInt("ControllerType")) > 0) {
                switches.add(c);
            }
        }
        for (int done = 1; done <= switches.size(); done++) {
            JSONArray relays = relays(switches.get(done - 1));
            for (int g = 0; g < relays.length(); g++) {
                relays.put(g, on ? "On" : "Off");
            }
            panel.reply(from, -2, -8, "setSectionAllOffOnProgress|" + category + ";" + section + ";" + switches.size() + ";"
                    + done + ";" + (done == switches.size()) + ";" + on + ";[(" + category + "," + section + ")]");
        }
    }
}
