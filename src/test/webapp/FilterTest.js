var filterTest = "FilterTest.js";
