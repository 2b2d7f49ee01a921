/*
 * Keeps one repository per course id in a static map, created on first request and never removed
 * here. A screen stores parsed rows with setTocParents, and later lookups of the same id return
 * those rows.
 */
package app.util;

import com.galridex.reader.entities.CourseTocParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds each course's table of contents once its screen has parsed it, so the contents tab reads
 * the same rows.
 */
public class CourseTocRepository {
    private static final Map<String, CourseTocRepository> repositories = new HashMap<>();
    private List<CourseTocParent> tocParents = new ArrayList<>();

    /**
     * Synchronized so two callers cannot create separate repositories for one id.
     */
    public static synchronized CourseTocRepository getInstance(String courseId) {
        CourseTocRepository repository = repositories.get(courseId);
        if (repository == null) {
            repository = new CourseTocRepository();
            repositories.put(courseId, repository);
        }
        return repository;
    }

    public static CourseTocRepository forCourse(String courseId) {
        return getInstance(courseId);
    }

    public void setTocParents(List<CourseTocParent> tocParents) {
        // Stores the caller's list itself, so later changes to it show through getParents.
        this.tocParents = tocParents;
    }

    public List<CourseTocParent> getParents() {
        return tocParents;
    }
}
