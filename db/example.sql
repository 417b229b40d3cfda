-- Example data for GalnoRia: a few made-up features on chr1, about 1000 to 9000.

DROP TABLE IF EXISTS refGene_hg19_housekeeping;
CREATE TABLE refGene_hg19_housekeeping (
    name varchar(64), chrom varchar(16), strand char(1), txStart int, txEnd int,
    cdsStart int, cdsEnd int, exonCount int, exonStarts text, exonEnds text, name2 varchar(64));
INSERT INTO refGene_hg19_housekeeping VALUES
    ('NM_000001', 'chr1', '+', 1500, 4000, 1800, 3600, 3, '1500,2300,3400,', '2000,2700,4000,', 'GENEA'),
    ('NM_000002', 'chr1', '-', 4500, 8000, 5000, 7500, 4, '4500,5500,6500,7200,', '5200,5900,6800,8000,', 'GENEB'),
    ('NM_000003', 'chr1', '+', 6000, 8500, 6100, 8200, 2, '6000,8000,', '6400,8500,', 'GENEC');

DROP TABLE IF EXISTS sno_mirna_hg19_housekeeping;
CREATE TABLE sno_mirna_hg19_housekeeping (
    name varchar(64), chrom varchar(16), strand char(1), chromStart int, chromEnd int,
    thickStart int, thickEnd int);
INSERT INTO sno_mirna_hg19_housekeeping VALUES
    ('hsa-mir-101', 'chr1', '+', 2500, 2580, 2500, 2580),
    ('SNORD12', 'chr1', '-', 5600, 5700, 5600, 5700),
    ('hsa-mir-7', 'chr1', '+', 7000, 7090, 7000, 7090);

DROP TABLE IF EXISTS peaks_bed;
CREATE TABLE peaks_bed (
    chrom varchar(16), chromStart int, chromEnd int, name varchar(64), score int, strand char(1),
    thickStart int, thickEnd int, itemRgb varchar(16), blockCount int, blockSizes text, blockStarts text);
INSERT INTO peaks_bed VALUES
    ('chr1', 1200, 2200, 'peak1', 800, '+', 1300, 2100, '0,128,0', 2, '300,400,', '0,600,'),
    ('chr1', 3000, 4200, 'peak2', 500, '.', 3000, 4200, '200,100,0', 1, '1200,', '0,'),
    ('chr1', 6000, 7000, 'peak3', 900, '-', 6200, 6800, '0,0,200', 3, '200,200,200,', '0,400,800,');

DROP TABLE IF EXISTS liver_rnaseq_hg19_wig;
CREATE TABLE liver_rnaseq_hg19_wig (
    name varchar(64), chrom varchar(16), strand char(1), chromStart int, chromEnd int,
    value double, color varchar(16));
INSERT INTO liver_rnaseq_hg19_wig VALUES
    ('liver_1', 'chr1', '+', 1500, 2000, 12, '255,0,0'),
    ('liver_2', 'chr1', '+', 2300, 2700, 30, '255,0,0'),
    ('liver_3', 'chr1', '+', 3400, 4000, 18, '255,0,0'),
    ('liver_4', 'chr1', '-', 4500, 5200, 20, '255,0,0'),
    ('liver_5', 'chr1', '-', 5500, 5900, -6, '255,0,0'),
    ('liver_6', 'chr1', '-', 6500, 6800, 10, '255,0,0');

DROP TABLE IF EXISTS brain_rnaseq_hg19_wig;
CREATE TABLE brain_rnaseq_hg19_wig LIKE liver_rnaseq_hg19_wig;
INSERT INTO brain_rnaseq_hg19_wig VALUES
    ('brain_1', 'chr1', '+', 1600, 2100, 8, '0,0,255'),
    ('brain_2', 'chr1', '+', 3000, 3500, 25, '0,0,255'),
    ('brain_3', 'chr1', '-', 4600, 5300, 15, '0,0,255'),
    ('brain_4', 'chr1', '-', 7200, 8000, 9, '0,0,255');

DROP TABLE IF EXISTS tissues_expr_hg19_wig;
CREATE TABLE tissues_expr_hg19_wig (
    name varchar(64), chrom varchar(16), strand char(1), chromStart int, chromEnd int,
    multi_expr text);
INSERT INTO tissues_expr_hg19_wig VALUES
    ('GENEA', 'chr1', '+', 1500, 4000, '5,12,3'),
    ('GENEB', 'chr1', '-', 4500, 8000, '7,2,9'),
    ('GENEC', 'chr1', '+', 6000, 8500, '4,6,1');
