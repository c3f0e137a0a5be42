/*
 * Plain data holder sent as the request body of ResourceApi.uploadImage.
 */
package com.pridevel.pridevel.network.resource;

/**
 * An image sent for a resource: the name the resource refers to it by, and the PNG as Base64.
 */
public class ImageUploadBody
{
    public String imageFileName;
    public String data;
}
