package plugin.tpngoogleplaygames;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f100020;
    }
}
