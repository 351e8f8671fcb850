package li.mytv.mytvcommon.model;

import java.io.Serializable;

public class EpgProgram implements Serializable {
    private final String title;
    private final long start;
    private final long stop;
    private String description;
    private long timestamp;
    private String category;

    public EpgProgram(String title, long start, long stop) {
        this.title = title;
        this.start = start;
        this.stop = stop;
    }

    public EpgProgram(String title, long start, long stop, String description, String category, long timestamp) {
        this(title, start, stop);
        this.description = description;
        this.category = category;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public long getStop() {
        return stop;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "EpgProgram{" +
               ", title='" + this.title + "'" +
               ", start='" + this.start + "'" +
               ", stop='" + this.stop + "'}";
    }
}
