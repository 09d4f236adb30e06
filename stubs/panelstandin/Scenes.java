/* Part of the panel stand-in (see Panel): the scenarios and their running state. */
package panelstandin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scenario state is the Running flag in the panel's data, which runOrStop sets and list reports
 * twice: as a JSON catalogue and as an id:0/1 string.
 */
class Scenes {
    /** The scenarios as the app reads them: id, name and whether each is running. */
    static JSONObject catalogue(Panel panel) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray scenarios = panel.data.getJSONArray("scenarios");
        for (int i = 0; i < scenarios.length(); i++) {
            JSONObject s = scenarios.getJSONObject(i);
            list.put(new JSONObject().put("ScenarioID", s.getInt("ScenarioID")).put("Name", s.getString("Name"))
                    .put("ManualOrAutomatic", s.optBoolean("Running") ? 1 : 0));
        }
        return new JSONObject().put("scenarios", list);
    }

    static void list(Panel panel, String from) throws Exception {
        panel.reply(from, -2, -1, "scenarios_data|" + catalogue(panel));
        StringBuilder status = new StringBuilder();
        JSONArray scenarios = panel.data.getJSONArray("scenarios");
        for (int i = 0; i < scenarios.length(); i++) {
            JSONObject s = scenarios.getJSONObject(i);
            status.append(i > 0 ? "-" : "").append(s.getInt("ScenarioID")).append(':').append(s.optBoolean("Running") ? 1 : 0);
        }
        panel.reply(from, -2, -1, "scenarios_status|" + status);
    }

    static void runOrStop(Panel panel, String from, int id, boolean run) throws Exception {
        JSONObject scenario = panel.scenario(id);
        if (scenario == null) {
            return;
        }
        scenario.put("Running", run);
        panel.reply(from, id, -1, run ? "scenario_run" : "scenario_stopped");
    }
}
