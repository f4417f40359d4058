package com.solsatia.j2me.bluetooth;
import javax.bluetooth.DiscoveryAgent;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    int cycleCount;

    DiscoveryAgent discoveryAgent;

    int hintFlag;

    int matchTicks;

    int blinkInterval;

    HelpScreenSimplified defaultTheme;

    HelpScreen enTheme;

    HelpScreenCantonese hkTheme;

    HelpScreenTraditional tcTheme;

    int language;

    private int savedLevel = 0;

    int screenState;

    RecordStore recordStore;

    boolean soundEnabled;

    private void loadResources() {
        try {
            loadImage("/bg_upper.png");
            loadImage("/bg_main_2.png");
            loadImage("/bug.png");
            loadImage("/block.png");
            loadImage("/timer_bar.png");
            loadImage("/number.png");
            loadImage("/item_effect_prompt.png");
            loadImage("/dialog_board.png");
            loadImage("/score_bar.png");
            loadImage("/bg_main.png");
            loadImage("/menu_btn.png");
            loadImage("/clock.png");
            // language: 0 English, 1 simplified, 2 traditional, 3 Hong Kong
            if (this.language == 1) {
                loadImage("/success.png");
                loadImage("/pausing.png");
                loadImage("/failed.png");
                loadImage("/menu_char.png");
                loadImage("/button.png");
                loadImage("/menu_title.png");
                this.defaultTheme = new HelpScreenSimplified();
            } else if (this.language == 0) {
                loadImage("/en_success.png");
                loadImage("/en_pausing.png");
                loadImage("/en_failed.png");
                loadImage("/en_menu_char.png");
                loadImage("/en_button.png");
                loadImage("/en_continue.png");
                loadImage("/en_menu_title.png");
                this.enTheme = new HelpScreen();
            } else if (this.language == 3) {
                loadImage("/hk_success.png");
                loadImage("/hk_pausing.png");
                loadImage("/hk_failed.png");
                loadImage("/hk_menu_char.png");
                loadImage("/hk_button.png");
                loadImage("/hk_menu_title.png");
                this.hkTheme = new HelpScreenCantonese();
            } else if (this.language == 2) {
                loadImage("/hk_success.png");
                loadImage("/hk_pausing.png");
                loadImage("/hk_failed.png");
                loadImage("/tc_menu_char.png");
                loadImage("/hk_button.png");
                loadImage("/hk_menu_title.png");
                this.tcTheme = new HelpScreenTraditional();
            }
            // The store is opened with create set to true, so a first run gets an empty store and
            // takes the seeding branch below.
            this.recordStore = RecordStore.openRecordStore("Game Setting", true);
            if (this.recordStore.getNumRecords() == 0) {
                // Record IDs in a new store start at 1, so this becomes record 1 (sound, on by
                // default) and the next becomes record 2 (saved level, 0); the else branch reads
                // them by those IDs.
                this.recordStore.addRecord(new byte[] { 1 }, 0, 1);
                this.recordStore.addRecord(new byte[] { 0 }, 0, 1);
            } else {
                // Any non-zero first byte means sound on; on a first run soundEnabled keeps its
                // field default of false even though 1 is written.
                this.soundEnabled = (this.recordStore.getRecord(1)[0] != 0);
                // The level is a single signed byte, so stored values above 127 come back
                // negative.
                this.savedLevel = this.recordStore.getRecord(2)[0];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even when loading or reading failed, so a failure before the store opened
            // reaches here with recordStore unset; the empty catch swallows that too.
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) {}
        }
        this.screenState = 0;
    }
}
