package ru.alsaza.vaynahtv;

/**
 * Live broadcast page in a WebView, in every other way the same screen as tv_programm.
 */
public class tv_online extends tv_programm {

    @Override
    String pageUrl() {
        return "https://tv-channel.example/api/Android/tvOnline/index.php";
    }
}
