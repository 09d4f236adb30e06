/*
 * Starts the panel stand-in (Panel) and its HTTP API stand-in (Api) from stubs/panel-data.json.
 * Arguments: [data file] [broker URI] [API port] [log socket port] [storage folder].
 */
package panelstandin;

import java.io.File;

public class PanelStandIn {
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/panel-data.json");
        String broker = args.length > 1 ? args[1] : "tcp://127.0.0.1:1883";
        int apiPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        int logPort = args.length > 3 ? Integer.parseInt(args[3]) : 92;
        File storage = new File(args.length > 4 ? args[4] : "target/panel");
        Panel panel = new Panel(Panel.load(data), storage);
        panel.start(broker, logPort);
        new Api(panel).start(apiPort);
        System.out.println("[panel] ready: broker " + broker + ", topic " + panel.topic + ", API port " + apiPort + ", log port " + logPort);
        Thread.currentThread().join();
    }
}
