/*
 * Reads a JSON object from a stream on its own thread, turns the objects in its top-level items
 * array into Item trees, and keeps those that match a lower-cased search text, moving matches
 * whose name starts with that text to the front. A caller sets the stream with setInputStream and
 * the text with setSearchText, then starts the thread. run times the parse and passes the kept
 * list with the elapsed milliseconds to onComplete, and each time the kept list grows to a
 * multiple of 1000 it also calls onPartialComplete. Both hooks are empty here, so results reach a
 * caller only through a subclass that overrides them.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.telbeza.lonestar.repository.parsertasks.ParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Parser extends Thread implements Parcelable { 

    /**
     * Closed when parsing ends, whether parsing succeeds or fails.
     */
    private InputStream mJsonInputStream;
    /**
     * Stored lower-cased by setSearchText and used without a null check, so it must be set before
     * the thread starts. It is also the only state that a Parcel carries.
     */
    private String mSearchText;

    public Parser() {
    }

    /**
     * Restores only the search text, so setInputStream must be called again before this Parser can
     * parse.
     */
    protected Parser(Parcel in) {
        mSearchText = in.readString();
    }

    public static final Creator<Parser> CREATOR = new Creator<Parser>() {
        @Override
        public Parser createFromParcel(Parcel in) {
            return new Parser(in);
        }

        @Override
        public Parser[] newArray(int size) {
            return new Parser[size];
        }
    };

    @Override
    public void run() {
        super.run();
        Log.i("Parser","Doing in Background");
        long start = System.nanoTime();
        List<Item> matchingItems = parseItemsListFromJSONfile(start,mJsonInputStream);
        long end = System.nanoTime();
        // Converts nanoseconds to microseconds, then to whole milliseconds, truncating at each
        // step: 2,500,000 ns gives 2500 µs, which gives 2 ms.
        long durationInMillis = TimeUnit.NANOSECONDS.toMicros( end - start) / 1000;

        // When the thread was started with start(), this runs on the parser's own thread, not on
        // the main thread.
        this.onComplete(this, new ParseResult( durationInMillis,matchingItems));

    }

    private List<Item> parseItemsListFromJSONfile(long startTime,InputStream jsonInputStream) {
        List<Item> matchingItems = new ArrayList<>();
        JsonReader reader = null;
        try {
            Log.i("Parser","Start Json Parsing");
            reader = new JsonReader(new InputStreamReader(jsonInputStream, "UTF-8"));
            reader.beginObject();
            // Thread.interrupted() also clears the interrupt flag. An interrupt ends both loops,
            // and the items kept so far are still returned and reported.
            while (reader.hasNext() && !interrupted()) {
                String name = reader.nextName();
                // Only the top-level items array is read. Keys before it are skipped, and the
                // break after the array leaves any later keys unread.
                if (name.equals("items")) {
                    reader.beginArray();
                    while (reader.hasNext() && !interrupted()) {
                        int countBefore = matchingItems.size();
                        Item item = readItem(reader);
                        // An empty search text keeps every item whole and in document order, with
                        // no sorting.
                        if (mSearchText.equals(""))
                            matchingItems.add(item);
                        else {
                            filterItems(matchingItems,item);
                            // Re-partitions the whole kept list after every new item, so the
                            // sorting work for each item grows with the size of the list.
                            sortItems(matchingItems);
                        }
                        // This fires when the item grew the list to a multiple of 1000.
                        if(matchingItems.size() != countBefore && matchingItems.size() % 1000 == 0) {
                            long end = System.nanoTime();
                            long durationInMillis = TimeUnit.NANOSECONDS.toMicros(end - startTime) / 1000;

                            // The live list is passed here, and this thread keeps appending to it
                            // after the call.
                            this.onPartialComplete(this,
                                    new ParseResult(durationInMillis, matchingItems));
                        }
                    }
                    break;
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Parser",e.toString());
        } finally {
            // Closing the reader also closes the stream it wraps. If the reader was never built,
            // the stream is closed directly.
            try {
                if (reader != null)
                    reader.close();
                else
                    mJsonInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return matchingItems;
    }

    /**
     * Reads one JSON object into an Item, taking the eight known keys and skipping any others. A
     * key absent from the object leaves its field null. Nested items recurse through
     * readItemArray, so the tree is as deep as the JSON.
     */
    private Item readItem(JsonReader reader) throws IOException {
        String Locked = null;
        String TargetId = null;
        String Anchor = null;
        String Name = null;
        String Type = null;
        List<Item> items = null;
        String hiddenId = null;
        String IconName = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Locked":
                    Locked = nextStringOrNull(reader);
                    break;
                case "TargetId":
                    TargetId = nextStringOrNull(reader);
                    break;
                case "Anchor":
                    Anchor = nextStringOrNull(reader);
                    break;
                case "Name":
                    Name = nextStringOrNull(reader);
                    break;
                case "Type":
                    Type = nextStringOrNull(reader);
                    break;
                case "items":
                    items = readItemArray(reader);
                    break;
                case "hiddenId":
                    hiddenId = nextStringOrNull(reader);
                    break;
                case "IconName":
                    IconName = nextStringOrNull(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        Item item = new Item();
        item.Locked = Locked;
        item.TargetId = TargetId;
        item.Anchor = Anchor;
        item.Name = Name;
        item.Type = Type;
        item.items = items;
        item.hiddenId = hiddenId;
        item.IconName = IconName;
        return item;
    }

    /**
     * Returns null for a JSON null. Otherwise it returns a list of Items read recursively, which
     * is empty for [].
     */
    private List<Item> readItemArray(JsonReader reader) throws IOException {
        // if the array is null
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        List<Item> items = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Item item = readItem(reader);
            items.add(item);
        }
        reader.endArray();
        return items;
    }

    /**
     * Maps JSON null to Java null. JsonReader.nextString also accepts a number token and returns
     * its text.
     */
    private String nextStringOrNull(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            return reader.nextString();
        }
    }


    /**
     * Adds the whole item when its own name contains the search text. Otherwise the item is kept
     * only if some direct children match, and its child list is replaced by just those children.
     * For the search "ox", Box is kept with all its children, while Jar with children Fox and Cup
     * is kept with only Fox. Grandchildren are never checked.
     */
    private void filterItems(List<Item> filteredTopLevelItems,Item item){
        if (item.Name.toLowerCase().contains(mSearchText)) {
            filteredTopLevelItems.add(item);
        } else {
            List<Item> filteredNextLevelItems = new ArrayList<>();
            if (item.items != null) {
                for (Item child : item.items) {
                    if (child.Name.toLowerCase().contains(mSearchText)) {
                        filteredNextLevelItems.add(child);
                        continue;
                    }
                }
            }
            if (filteredNextLevelItems.size() > 0) {
                item.items = filteredNextLevelItems;
                filteredTopLevelItems.add(item);
            }
        }
    }


    /**
     * A stable partition: names that start with the search text move ahead, and each group keeps
     * its relative order. For "an", [Banana, Anchor, Antler] becomes [Anchor, Antler, Banana].
     */
    private void sortItems(List<Item> filteredTopLevelItems) {
        List<Item> itemsStartingWithSearchText = new ArrayList<>();
        List<Item> itemsNotStartingWithSearchText = new ArrayList<>();
        for(Item item:filteredTopLevelItems){
            if (item.Name.toLowerCase().startsWith(mSearchText)) {
                itemsStartingWithSearchText.add(item);
                continue;
            }
            itemsNotStartingWithSearchText.add(item);
        }
        filteredTopLevelItems.clear();
        filteredTopLevelItems.addAll(itemsStartingWithSearchText);
        filteredTopLevelItems.addAll(itemsNotStartingWithSearchText);
    }

    public void setInputStream(InputStream mJsonInputStream) {
        this.mJsonInputStream = mJsonInputStream;
    }

    /**
     * Lower-cases the text once here, so the matching code only has to lower-case each name.
     */
    public void setSearchText(String searchText) {
        this.mSearchText = searchText.toLowerCase();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the search text only. The stream and any results are not carried.
        dest.writeString(mSearchText);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Called once at the end of run, including after an interrupt or a parse failure.
     */
    public void onComplete(Parser parser, ParseResult result) {

    }

    /**
     * Called on the parsing thread while parsing continues, so the list may still grow afterwards.
     */
    public void onPartialComplete(Parser parser, ParseResult result){

    }
}
