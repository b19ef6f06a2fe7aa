package net.sysaza.coretotenantslimer.configs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;

/**
 * Stores a list of data to be inserted into the Tenant DB and iterates through
 * this data.
 * 
 */
public class CoreToTenantSlimerData {
    private final List<Document> data = new ArrayList<>();
    /** An iterator for the saved data. */
    private Iterator<Document> itr;

    /**
     * Adds new data to be inserted.
     * 
     * @param data The record to add.
     */
    void addData(Document data) {
        // Add all records before iterating, because adding after the iterator exists makes the
        // ArrayList iterator fail on its next call.
        this.data.add(data);
    }
    
    /**
     * Start the iteration of the data.
     */
    public void start(){
        // Restarts iteration from the first record.
        itr = data.iterator();
    }
    
    /**
     * If the data hasn't been started this will start it. Otherwise, it will
     * check if there is another piec of data.
     * 
     * @return If there is another piece of data. 
     */
    public boolean hasNext(){
        // Starts the iterator lazily, so callers need not call start.
        if (itr == null) {
            itr = data.iterator();
        }
        return itr.hasNext();
    }

    /** Retrieve the next piece of data. */
    public Document next(){
        // Needs a prior hasNext or start, since itr is null until then.
        return itr.next();
    }
    
    /**
     * Get the data in it's raw form.
     * 
     * @return All saved data, not in an iterator.
     */
    public List<Document> getData(){
        // Returns the live list, not a copy.
        return data;
    }

}
