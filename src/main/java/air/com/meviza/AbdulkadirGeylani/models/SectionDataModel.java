/*
 * Groups a header title with the list of books under it, filled by either constructor or by the
 * setters.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.util.ArrayList;

public class SectionDataModel {

    private String headerTitle;
    private ArrayList<Kitaplar> allItemsInSection;

    public SectionDataModel() {

    }

    public ArrayList<Kitaplar> getAllItemsInSection() {
        return allItemsInSection;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setAllItemsInSection(ArrayList<Kitaplar> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Stores the list reference itself rather than a copy, so later changes to the caller's list
     * show through getAllItemsInSection.
     */
    public SectionDataModel(String headerTitle, ArrayList<Kitaplar> allItemsInSection) {

        this.headerTitle = headerTitle;
        this.allItemsInSection = allItemsInSection;
    }

}
