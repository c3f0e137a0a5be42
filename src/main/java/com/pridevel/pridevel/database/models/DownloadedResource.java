/*
 * Each item is a Quiz that QuizQueries.saveQuiz can store.
 */
package com.pridevel.pridevel.database.models;

import java.util.List;

/**
 * One page of resources from the web API.
 */
public class DownloadedResource {
    public int totalCount;
    public int perPage;
    public List<Quiz> items;
}
