CREATE TABLE v2_categorygroupings (parenttype TEXT, catname TEXT, defaultgroup TEXT);
CREATE TABLE v2_listings (listingid TEXT PRIMARY KEY, company TEXT, sortcompany TEXT, region TEXT, latitude TEXT, longitude TEXT, thumbnail TEXT, photofile TEXT, description TEXT, url_visitkc TEXT, website TEXT, tollfree TEXT, phone TEXT, address TEXT, city TEXT, state TEXT, zip TEXT);
CREATE TABLE v2_listingcategory (listingid TEXT, catname TEXT, subcatname TEXT);
CREATE TABLE v2_events (eventid TEXT PRIMARY KEY, listingid TEXT, title TEXT, startdate TEXT, enddate TEXT, recurrence TEXT, times TEXT, location TEXT, latitude TEXT, longitude TEXT, description TEXT, thumbnail TEXT, imagefile TEXT, url_visitkc TEXT, weburl TEXT, phone TEXT);
CREATE TABLE v2_eventcategory (eventid TEXT, catname TEXT);
CREATE TABLE v2_eventregion (eventid TEXT, region TEXT);
CREATE TABLE v2_coupons (couponid TEXT PRIMARY KEY, listingid TEXT, company TEXT, sortcompany TEXT, offertitle TEXT, offertext TEXT, url_visitkc TEXT, phone TEXT, address TEXT, city TEXT, state TEXT, zip TEXT);
CREATE TABLE v2_couponcategory (couponid TEXT, couponcatname TEXT);
