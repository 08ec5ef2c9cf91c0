package ru.alsaza.vaynahtv;

/**
 * About the channel page in a WebView, in every other way the same screen as tv_programm.
 */
public class tv_about extends tv_programm {

    @Override
    String pageUrl() {
        return "https://tv-channel.example/api/Android/tvAbout/index.php";
    }
}
